// Stand-in for ru.bartwell.exfilepicker.ExFilePickerParcelObject (ExFilePicker 1.x; Maven Central
// serves only 2.1, a different API): what ExFilePickerActivity returns, under the extra named
// ExFilePickerParcelObject.class.getCanonicalName(): the folder (ending in "/"), the picked names in
// it and their count.
package ru.bartwell.exfilepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ExFilePickerParcelObject implements Parcelable {
    public String path;
    public List<String> names;
    public int count;

    public ExFilePickerParcelObject(String path, List<String> names, int count) {
        this.path = path;
        this.names = names;
        this.count = count;
    }

    private ExFilePickerParcelObject(Parcel in) {
        path = in.readString();
        names = new ArrayList<>();
        in.readStringList(names);
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeStringList(names);
        out.writeInt(count);
    }

    public static final Parcelable.Creator<ExFilePickerParcelObject> CREATOR
            = new Parcelable.Creator<ExFilePickerParcelObject>() {
        @Override
        public ExFilePickerParcelObject createFromParcel(Parcel in) {
            return new ExFilePickerParcelObject(in);
        }

        @Override
        public ExFilePickerParcelObject[] newArray(int size) {
            return new ExFilePickerParcelObject[size];
        }
    };
}

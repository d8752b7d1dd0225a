/*
 * Shows a signature canvas with a title and back, clear and done buttons, and reports user actions
 * to the page as events. The page owns one fragment and links itself to it in its constructor, so
 * the fragment's click handlers can call trigger on the page. Done saves the drawn bitmap as a PNG
 * in the app's files directory through a compress task and fires "done" with the resulting uri. At
 * most one such task exists at a time.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.pictureviewer.PictureCompressTask;
import com.jalriro.ui.EnSignatureView;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.viewholder.ViewHolder;

public class SignatureCapturePage extends BasePage{
    private static final String TAG="SignatureCapture";

    /**
     * Created with the page and kept for its whole life; getFragment returns this same instance
     * each time.
     */
    final SignatureCaptureFragment fragment=new SignatureCaptureFragment();

    public SignatureCapturePage(){
        fragment.page=this;
    }

    @Override
    public BaseFragment getFragment(){
        return fragment;
    }

    /**
     * Set the title of the signature capture screen
     * @param title Title of the signature capture screen
     */
    public void setTitle(final String title){
        // Posted through the event loop to the UI thread so the text view is changed only on that
        // thread.
        EventLoop.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                fragment.title.withView(new ViewHolder.OnViewSet<EnTextView>(){
                    @Override
                    public void onViewSet(EnTextView view){
                        ViewHolder.setTextHelper(view,title);
                    }
                });
            }
        });
    }

    public static class SignatureCaptureFragment extends BaseFragment{
        SignatureCapturePage page;

        ViewHolder<EnTextView> title=new ViewHolder<EnTextView>();
        EnSignatureView signature=null;
        /**
         * Non-null only while a save is running; onSave starts no second task while it is set.
         */
        PictureCompressTask saver=null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state){
            View root=inflater.inflate(R.layout.page_signature_capture,container,false);
            signature=(EnSignatureView)root.findViewById(R.id.page_signature_capture_canvas);
            title.setView((EnTextView)root.findViewById(R.id.page_signature_capture_title));
            root.findViewById(R.id.page_signature_capture_back).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Back is not handled here; the page only emits a "back" event for its
                    // listeners.
                    page.trigger("back");
                }
            });

            root.findViewById(R.id.page_signature_capture_clear).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    if(signature!=null){
                        signature.clear();
                    }
                }
            });

            root.findViewById(R.id.page_signature_capture_done).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    onSave();
                }
            });

            return root;
        }

        @Override
        public void onDestroyView(){
            super.onDestroyView();
            title.destroy();
            // A running save is cancelled along with the view, and the field is cleared so a
            // recreated view can save again.
            if(saver!=null){
                saver.cancel(true);
                saver=null;
            }
        }

        void onSave(){
            // Taps on done while a save is pending, or before the canvas exists, do nothing.
            if(saver==null&&signature!=null){
                RefBitmap rbm=signature.getBitmap();

                // A missing bitmap is logged and no compress task is started.
                if(rbm==null){
                    Log.e(TAG,"no signature bitmap");
                    return;
                }

                saver=new PictureCompressTask(rbm,signature.getContext().getFilesDir(),PictureCompressTask.FileFormat.PNG,new PictureCompressTask.OnPictureCompressDone(){
                    @Override
                    public void onPictureCompressDone(String uri){
                        // Clearing the field first lets the user save again after the "done" event
                        // has been sent with the file uri.
                        saver=null;
                        page.trigger("done",uri);
                    }
                });

                saver.execute();
            }
        }
    }
}

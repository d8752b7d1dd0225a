/*
 * Maps a spec's type string to the constructor of the matching part class. FormBuilder calls
 * PartType.valueOf with the spec's "type" value, so each constant's name is the exact string a
 * spec must use. It then calls create with the hosting fragment, the body layout and the spec.
 * Every constant overrides create to pass those three arguments unchanged to one part class's
 * constructor.
 */
package com.jalriro.page.form;

import android.view.ViewGroup;

import com.jalriro.page.form.part.AddressField;
import com.jalriro.page.form.part.AgeField;
import com.jalriro.page.form.part.AutocompleteField;
import com.jalriro.page.form.part.ButtonsField;
import com.jalriro.page.form.part.CallbackField;
import com.jalriro.page.form.part.CallbackOptionField;
import com.jalriro.page.form.part.ChequeField;
import com.jalriro.page.form.part.DateField;
import com.jalriro.page.form.part.DateTimeField;
import com.jalriro.page.form.part.DateTimeLocalizedField;
import com.jalriro.page.form.part.DurationField;
import com.jalriro.page.form.part.EmailField;
import com.jalriro.page.form.part.FormPart;
import com.jalriro.page.form.part.Header;
import com.jalriro.page.form.part.HermesMarkup;
import com.jalriro.page.form.part.HermesNumberField;
import com.jalriro.page.form.part.HermesSeparator;
import com.jalriro.page.form.part.MoneyField;
import com.jalriro.page.form.part.NumberField;
import com.jalriro.page.form.part.OptionField;
import com.jalriro.page.form.part.PasswordField;
import com.jalriro.page.form.part.PercentField;
import com.jalriro.page.form.part.PhoneNumberField;
import com.jalriro.page.form.part.PictureField;
import com.jalriro.page.form.part.TableField;
import com.jalriro.page.form.part.TaxedUnitaryPriceField;
import com.jalriro.page.form.part.TextAreaField;
import com.jalriro.page.form.part.TextField;
import com.jalriro.page.form.part.TypeaheadField;
import com.jalriro.page.form.part.UnitField;
import com.jalriro.page.form.part.UnitaryPriceField;

import org.json.JSONObject;

/**
 * Package-private, so only code in com.jalriro.page.form can use it; adding a part type means
 * adding a constant whose name matches the spec string and whose create returns the new class.
 */
enum PartType {
    /**
     * Names are case-sensitive: a spec with type "Age" does not match this constant, and valueOf
     * throws IllegalArgumentException.
     */
    age {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new AgeField(fragment, parent, spec);
        }
    },
    autocomplete {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new AutocompleteField(fragment, parent, spec);
        }
    },
    address {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new AddressField(fragment, parent, spec);
        }
    },
    buttons {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new ButtonsField(fragment, parent, spec);
        }
    },
    callback {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new CallbackField(fragment, parent, spec);
        }
    },
    /**
     * Underscored names are matched literally, so a spec writes callback_option with the
     * underscore.
     */
    callback_option {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new CallbackOptionField(fragment, parent, spec);
        }
    },
    cheque {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new ChequeField(fragment, parent, spec);
        }
    },
    date {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new DateField(fragment, parent, spec);
        }
    },
    datetime {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new DateTimeField(fragment, parent, spec);
        }
    },
    /**
     * Declared out of alphabetical order; FormBuilder looks constants up by name only, so where a
     * constant sits does not change which class gets built.
     */
    option {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new OptionField(fragment, parent, spec);
        }
    },
    duration {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new DurationField(fragment, parent, spec);
        }
    },
    email {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new EmailField(fragment, parent, spec);
        }
    },
    /**
     * As with any type, a header spec without key or composite_key is recreated on every rebuild
     * and left out of serialize.
     */
    header {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new Header(fragment, parent, spec);
        }
    },
    /**
     * The hermes_ prefix is part of the type string, and hermes_markup, hermes_number and
     * hermes_separator are three separate types.
     */
    hermes_markup {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new HermesMarkup(fragment, parent, spec);
        }
    },
    hermes_number {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new HermesNumberField(fragment, parent, spec);
        }
    },
    hermes_separator {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new HermesSeparator(fragment, parent, spec);
        }
    },
    money {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new MoneyField(fragment, parent, spec);
        }
    },
    number {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new NumberField(fragment, parent, spec);
        }
    },
    password {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new PasswordField(fragment, parent, spec);
        }
    },
    percent {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new PercentField(fragment, parent, spec);
        }
    },
    /**
     * Spelled as one word, so a spec must say phonenumber, not phone_number.
     */
    phonenumber {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new PhoneNumberField(fragment, parent, spec);
        }
    },
    picture {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new PictureField(fragment, parent, spec);
        }
    },
    table {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new TableField(fragment, parent, spec);
        }
    },
    /**
     * taxed_unitary_price and unitary_price are distinct strings that map to distinct classes.
     */
    taxed_unitary_price {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new TaxedUnitaryPriceField(fragment, parent, spec);
        }
    },
    text {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new TextField(fragment, parent, spec);
        }
    },
    textarea {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new TextAreaField(fragment, parent, spec);
        }
    },
    typeahead {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new TypeaheadField(fragment, parent, spec);
        }
    },
    unitary_price {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new UnitaryPriceField(fragment, parent, spec);
        }
    },
    unit {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new UnitField(fragment, parent, spec);
        }
    },
    /**
     * The spec string follows the constant name, localized_datetime, even though the class name
     * puts the words in the other order.
     */
    localized_datetime {
        @Override
        public FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec) {
            return new DateTimeLocalizedField(fragment, parent, spec);
        }
    }
    /**
     * The semicolon ends the constant list so that the abstract method can follow.
     */
    ;

    /**
     * The parent is the form body, and FormBuilder adds the returned part's getRoot view to it.
     * For a spec with key or composite_key, FormBuilder casts the result to Field, so types used
     * with keys have to return Field instances.
     */
    public abstract FormPart create(FormFragmentInterface fragment, ViewGroup parent, JSONObject spec);
}

/*
 * Form-level validation that maps each TextInputLayout to a Validator built from a field TYPE,
 * then checks every field at once. It implements the Validator callbacks, so failures show
 * localized messages in the failing layout. Fields are keyed by layout, and adding a layout that
 * is already present is ignored, which keeps its first settings. validate runs every field even
 * after one fails, so every invalid field shows its error together.
 */
package com.miberex.token.util.textvalidator;

import android.content.Context;
import android.support.design.widget.TextInputLayout;

import com.miberex.token.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TextValidator implements Validator.ValidatorInterface {

    private final static int MIN_PASSWORD_LENGTH = 6;

    private Context context;
    /**
     * HashMap iteration order is unspecified, so fields are not validated in the order they were
     * added or in on-screen order.
     */
    private HashMap<TextInputLayout, Validator> fields = new HashMap<>();

    public TextValidator(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * PASSWORD fields get a minimum length of 6, and every other type gets 0, which leaves out the
     * length check.
     */
    public void addField(TextInputLayout layout, TYPE type) {
        if (!fields.containsKey(layout)) {
            fields.put(layout, getValidator(layout, type, type == TYPE.PASSWORD ? MIN_PASSWORD_LENGTH : 0));
        }
    }

    /**
     * A length of zero or less leaves out the length check, just like the two-argument overload.
     */
    public void addField(TextInputLayout layout, TYPE type, int length) {
        if (!fields.containsKey(layout)) {
            fields.put(layout, getValidator(layout, type, length));
        }
    }

    public void removeField(TextInputLayout layout) {
        if (fields.containsKey(layout)) {
            fields.remove(layout);
        }
    }

    /**
     * Checks run in this order: EMPTY, then LENGTH when minLength is positive, then the
     * type-specific check. For example, EMAIL with 0 gives [EMPTY, EMAIL], and the default
     * PASSWORD gives [EMPTY, LENGTH] with length 6. Validator stops at the first failure, so only
     * the earliest failing check produces a message.
     */
    private Validator getValidator(TextInputLayout layout, TYPE type, int minLength) {
        List<Validator.Type> typeList = new ArrayList<>();

        typeList.add(Validator.Type.EMPTY);
        if (minLength > 0) {
            typeList.add(Validator.Type.LENGTH);
        }

        Validator validator;

        switch (type) {
            case EMAIL:
                typeList.add(Validator.Type.EMAIL);
                validator = new Validator(layout, this, typeList);
                break;
            case NUMBER:
                typeList.add(Validator.Type.NUMBER);
                validator = new Validator(layout, this, typeList);
                break;
            case PHONE:
                typeList.add(Validator.Type.PHONE);
                validator = new Validator(layout, this, typeList);
                break;
            case PASSWORD:
                validator = new Validator(layout, this, typeList);
                break;
            case TEXT:
            default:
                validator = new Validator(layout, this, typeList);
                break;
        }


        // Without this call a LENGTH check would use Validator's default of 4 instead of the
        // requested minimum.
        if (minLength > 0) {
            validator.setLength(minLength);
        }

        return validator;
    }

    public boolean validate() {

        boolean validate = true;

        Set<Map.Entry<TextInputLayout, Validator>> entrySet = fields.entrySet();
        Iterator<Map.Entry<TextInputLayout, Validator>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<TextInputLayout, Validator> entry = iterator.next();
            TextInputLayout layout = entry.getKey();
            Validator validator = entry.getValue();
            // Each validator runs before the combined flag is consulted, so a failure in an
            // earlier field never skips later fields.
            boolean inputValidate = validator.validate(this);
            // The combined result can only go from true to false; once any field fails, the method
            // returns false.
            if (validate && inputValidate) {

            } else {
                validate = false;
            }
        }

        return validate;
    }

    @Override
    public void onLengthError(TextInputLayout layout, int length) {
        // The minimum length is formatted into the message.
        layout.setError(context.getString(R.string.error_wrong_length, length));
    }

    @Override
    public void onEmailError(TextInputLayout layout) {
        layout.setError(context.getString(R.string.error_wrong_email));
    }

    @Override
    public void onEmpty(TextInputLayout layout) {
        layout.setError(context.getString(R.string.error_empty));
    }

    @Override
    public void onNumberError(TextInputLayout layout) {
        layout.setError(context.getString(R.string.error_wrong_number));
    }

    @Override
    public void onPhoneError(TextInputLayout layout) {
        layout.setError(context.getString(R.string.error_wrong_phone));
    }

    public enum TYPE {
        EMAIL,
        PASSWORD,
        TEXT,
        NUMBER,
        PHONE
    }
}

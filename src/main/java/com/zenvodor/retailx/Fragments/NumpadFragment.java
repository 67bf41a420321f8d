/*
 * A numeric keypad that edits one value of a line item and reports the result to a host. The host
 * supplies the start value, the row position and the field kind ("qty", "price", "amount" or any
 * other) as arguments. Before keys are pressed, it also sets the callback and the TextView being
 * edited. onViewCreated shows the start value and wires the keys. Digit and dot keys go through
 * onNumpadNumberClickActions, which limits length and uses checkIsWithinBounds. Enter sends the
 * value in hundredths through changeLineItemDetails when it counts as changed, and otherwise only
 * asks the host to close the pad.
 */
package com.zenvodor.retailx.Fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvodor.retailx.R;

import javax.annotation.Nullable;

public class NumpadFragment extends Fragment {
    private View rootView;
    private TextView display;
    private Button numpad0, numpad1, numpad2, numpad3, numpad4, numpad5, numpad6, numpad7, numpad8, numpad9, numpad_dot, numpad_enter;
    private ImageButton numpad_backspace, numpad_close;
    /**
     * Turns true after the first digit, dot or backspace. Until then, the first key replaces the
     * shown start value instead of being appended to it.
     */
    private boolean value_changed = false;
    /**
     * Start value from the arguments. Enter compares the display against its Float.toString form.
     */
    private float original_value;
    private TextView textView;
    /**
     * Field kind. "qty" shows a whole number and disables the dot key, and checkIsWithinBounds
     * uses the kind to pick how many integer digits are allowed.
     */
    private String item;
    private int position;
    private CommunicateWithMainActivityFromNumpad communicateWithMainActivityFromNumpad;
    public NumpadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.numpad, container, false);
        display = rootView.findViewById(R.id.number_display);
        numpad0 = rootView.findViewById(R.id.numpad0);
        numpad1 = rootView.findViewById(R.id.numpad1);
        numpad2 = rootView.findViewById(R.id.numpad2);
        numpad3 = rootView.findViewById(R.id.numpad3);
        numpad4 = rootView.findViewById(R.id.numpad4);
        numpad5 = rootView.findViewById(R.id.numpad5);
        numpad6 = rootView.findViewById(R.id.numpad6);
        numpad7 = rootView.findViewById(R.id.numpad7);
        numpad8 = rootView.findViewById(R.id.numpad8);
        numpad9 = rootView.findViewById(R.id.numpad9);
        numpad_dot = rootView.findViewById(R.id.numpad_dot);
        numpad_close = rootView.findViewById(R.id.numpad_cancel);
        numpad_backspace = rootView.findViewById(R.id.numpad_backspace);
        numpad_enter = rootView.findViewById(R.id.numpad_enter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments must carry "value", "position" and "item".
        Bundle bundle = getArguments();
        original_value = bundle.getFloat("value");
        position = bundle.getInt("position");
        item = bundle.getString("item");

        if(this.item.equals("qty")) {
            // For example, a start value of 3.0f shows as "3" for qty and as "3.0" for every other
            // kind.
            display.setText(Integer.toString((int) this.original_value));
            numpad_dot.setEnabled(false);
        }
        else {
            display.setText(Float.toString(this.original_value));
            numpad_dot.setEnabled(true);
        }

        onNumpadNumberClickActions(numpad0);
        onNumpadNumberClickActions(numpad1);
        onNumpadNumberClickActions(numpad2);
        onNumpadNumberClickActions(numpad3);
        onNumpadNumberClickActions(numpad4);
        onNumpadNumberClickActions(numpad5);
        onNumpadNumberClickActions(numpad6);
        onNumpadNumberClickActions(numpad7);
        onNumpadNumberClickActions(numpad8);
        onNumpadNumberClickActions(numpad9);
        onNumpadNumberClickActions(numpad_dot);

        numpad_close.setOnClickListener(v -> {
            display.setText("");
            communicateWithMainActivityFromNumpad.closeNumpad();
            // setTextView must be called before close or enter is pressed, or textView is null here.
            textView.setBackgroundColor(Color.TRANSPARENT);
        });

        // Deleting the last character shows "0" instead of an empty display. For example, "12"
        // becomes "1", then "0", and stays "0" on further presses.
        numpad_backspace.setOnClickListener((v) -> {
            String current_val = display.getText().toString();
            if (current_val.length() == 1) {
                display.setText("0");
            } else {
                current_val = current_val.substring(0, current_val.length()-1);
                display.setText(current_val);
            }
            value_changed = true;
        });

        numpad_enter.setOnClickListener((v) -> {
            // Enter only sends when the display differs from the start value's Float.toString text
            // and is neither "0" nor ".". For example, a price starting at 2.0f with "2.5" showing
            // sends Math.round(250.0f) = 250.
            if(!Float.toString(this.original_value).equals(display.getText().toString()) && !display.getText().toString().equals("0") && !display.getText().toString().equals(".")) {
                communicateWithMainActivityFromNumpad.changeLineItemDetails(this.item, this.position, (Math.round(Float.parseFloat(display.getText().toString()) * 100f)));
            }
            else {
                communicateWithMainActivityFromNumpad.closeNumpad();
            }
            // Both branches clear the highlight on the edited cell.
            textView.setBackgroundColor(Color.TRANSPARENT);
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Three cases apply. A second dot is ignored once editing has begun. After the first key, and
     * while the display is not "0", the key is appended, but the result is rejected if it exceeds
     * 8 characters or fails checkIsWithinBounds. Otherwise the key's text replaces the display.
     * For example, with "5.0" shown, pressing 7 shows "7", and pressing 2 next shows "72".
     */
    private void onNumpadNumberClickActions(Button numpadButton) {
        numpadButton.setOnClickListener((v) -> {
            String current_val = display.getText().toString();
            if(numpadButton.getText().charAt(0)=='.' && current_val.contains(".") && value_changed) {
                return;
            }
            else if (!current_val.equals("0") && value_changed) {
                current_val += numpadButton.getText();
                if(current_val.length() > 8) {
                    return;
                }
                if(!checkIsWithinBounds(current_val, this.item)) {
                    return;
                }
                display.setText(current_val);
            } else {
                display.setText(numpadButton.getText());
            }
            value_changed = true;
        });
    }

    public void setCommunicateWithMainActivityFromNumpad(CommunicateWithMainActivityFromNumpad communicateWithMainActivityFromNumpad) {
        this.communicateWithMainActivityFromNumpad = communicateWithMainActivityFromNumpad;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public interface CommunicateWithMainActivityFromNumpad {
        void closeNumpad();
        void changeLineItemDetails(String type, int position, int value);
    }

    /**
     * Counts the digits before the dot against a per-kind limit: qty 2, price 3, amount 5, any
     * other kind 4. It also rejects more than two digits after the dot. For price, "123.45"
     * passes, "123.456" fails on decimals, and "1234" fails on length.
     */
    private boolean checkIsWithinBounds(String currentVal, String item) {
        boolean isWithinBounds = true;
        try {
            int length = 0;
            int decimals = 0;
            int allowed_length = 0;
            switch (item) {
                case "qty":
                    allowed_length = 2;
                    break;
                case "price":
                    allowed_length = 3;
                    break;
                case "amount":
                    allowed_length = 5;
                    break;
                default:
                    allowed_length = 4;
                    break;
            }
            // A trailing dot raises the limit by one. For price, "1234." has four digits before
            // the dot against an allowance of 4, so it passes.
            if (currentVal.charAt(currentVal.length() - 1) == '.') {
                allowed_length++;
            }
            length = currentVal.length();

            // length counts the digits before the dot, decimals the digits after it
            for (int i = 0; i < currentVal.length(); i++) {
                if (currentVal.charAt(i) == '.') {
                    length = i;
                    decimals = currentVal.length() - i - 1;
                    break;
                }
            }

            if(length > allowed_length) {
                isWithinBounds = false;
            }
            if(decimals > 2) {
                isWithinBounds = false;
            }
        }
        catch (Exception e) {
            Log.d("numpad_exception", e.toString());
            // Any exception is logged and the value is accepted.
            return true;
        }
        return isWithinBounds;
    }
}

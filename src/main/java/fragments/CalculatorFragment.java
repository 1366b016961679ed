/*
 * Builds a four-function calculator from a key string and keeps two tracks of input: the
 * arithmetic state (entry, result and pending operator) and the raw keys typed since the last = or
 * C. On =, the raw keys go to the listener first, and then the pending operation is applied.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.gate.R;
import tools.UiUtil;

/**
 * A plain calculator. Each press of = hands what was typed since the last result to the listener,
 * then shows the result.
 */
public class CalculatorFragment extends BaseFragment {
   /**
    * One button per character, added to the grid in this order.
    */
   private static final String KEYS = "789÷456×123−C0=+";
   private Listener listener;
   /**
    * Holds the digits and operator characters typed since the last = or C; = and C themselves are
    * never added.
    */
   private final StringBuilder typed = new StringBuilder();
   /**
    * Digits of the number being typed; emptied when calculate uses it.
    */
   private String entry = "";
   private double result = 0;
   /**
    * 0 means no operator is pending, so calculate takes the entry as the new result.
    */
   private char operator = 0;
   private TextView display;

   public interface Listener {
      void onCodeEntered(@NonNull String code);
   }

   public static CalculatorFragment newInstance() {
      return new CalculatorFragment();
   }

   public void setListener(Listener listener) {
      this.listener = listener;
   }

   @Override
   public int getFragmentId() {
      return 5;
   }

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
      View v = inflater.inflate(R.layout.fragment_calculator, container, false);
      display = v.findViewById(R.id.display);
      GridLayout keys = v.findViewById(R.id.keys);
      for (char key : KEYS.toCharArray()) {
         Button b = new Button(requireContext());
         b.setText(String.valueOf(key));
         b.setMinWidth(0);
         b.setMinimumWidth(UiUtil.dpToPx(requireContext(), 64));
         b.setOnClickListener(x -> press(key));
         keys.addView(b);
      }
      return v;
   }

   private void press(char key) {
      if (Character.isDigit(key)) {
         entry += key;
         typed.append(key);
         display.setText(entry);
      } else if (key == 'C') {
         typed.setLength(0);
         entry = "";
         result = 0;
         operator = 0;
         display.setText("0");
      } else if (key == '=') {
         // E.g. the keys 1 2 + 3 = give "12+3" to the listener, and then the display shows 15.
         String code = typed.toString();
         typed.setLength(0);
         if (listener != null) listener.onCodeEntered(code);
         calculate();
         operator = 0;
      } else {
         // Applies the previous operator before the new one is stored: 12 + 3 × shows 15 and then
         // waits for the next number.
         calculate();
         operator = key;
         typed.append(key);
      }
   }

   /**
    * Applies the pending operator to the result and the entry; a division by zero shows an error
    * and starts over from 0.
    */
   private void calculate() {
      // With no digits since the last calculation nothing changes, so pressing + twice keeps the
      // result.
      if (entry.isEmpty()) return;
      double value = Double.parseDouble(entry);
      entry = "";
      if (operator == '÷' && value == 0) {
         result = 0;
         display.setText("Error");
         return;
      }
      // With no operator pending, the entry replaces the result.
      result = operator == '+' ? result + value : operator == '−' ? result - value
         : operator == '×' ? result * value : operator == '÷' ? result / value : value;
      // Whole results drop the decimal part, e.g. 15.0 shows "15", while 7 ÷ 2 shows "3.5".
      display.setText(result == Math.rint(result) ? String.valueOf((long) result) : String.valueOf(result));
   }
}

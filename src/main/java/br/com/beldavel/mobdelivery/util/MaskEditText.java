/*
 * Applies a character mask to an EditText while the user types. insert returns a TextWatcher that
 * strips punctuation, rebuilds the text from the mask with each '#' filled by the next raw
 * character, and writes it back with the cursor at the end. Writing the text fires the watcher
 * again, so the isUpdating flag makes that second call only record the raw text in old. The mask
 * is kept on the instance, so a later insert call also changes it for watchers returned earlier.
 */
package br.com.beldavel.mobdelivery.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskEditText {
	
	private String mask;
	
	/**
	 * Removes only . - / ( and ); spaces and letters stay and fill '#' slots like digits.
	 */
	public String unmask(String s) {
	    return s.replaceAll("[.]", "").replaceAll("[-]", "").replaceAll("[/]", "").replaceAll("[(]", "").replaceAll("[)]", "");
	}
	
	public TextWatcher insert(String mask, final EditText ediTxt) {
	    this.mask = mask;
	    return new TextWatcher() {
	        boolean isUpdating;
	        String old = "";
	        public void onTextChanged(final CharSequence s, int start, int before, int count) {
	            String str = unmask(s.toString());
	            String mascarado = "";
	            if (isUpdating) {
	                old = str;
	                isUpdating = false;
	                return;
	            }
	            int i = 0;
	            for (char m : MaskEditText.this.mask.toCharArray()) {
	                // Literals are added while the text grows, or while raw characters remain. With
	                // mask "##.##", typing 1, 2, 3 gives "1", "12.", "12.3"; deleting the 3 gives "12".
	                if (m != '#' && (str.length() > old.length() || i < str.length())) {
	                    mascarado += m;
	                    continue;
	                }
	                // charAt past the raw text throws, which ends the output once the raw
	                // characters run out; raw characters beyond the mask's slots are dropped.
	                try {
	                    mascarado += str.charAt(i);
	                } catch (Exception e) {
	                    break;
	                }
	                i++;
	            }
	            // Set before setText, which calls onTextChanged again at once; that call must not
	            // mask the text a second time.
	            isUpdating = true;
	            ediTxt.setText(mascarado);
	            ediTxt.setSelection(mascarado.length());
	        }
	        public void beforeTextChanged(CharSequence s, int start,
	                int count, int after) {
	        }
	        public void afterTextChanged(Editable s) {
	        }
	    };
	}
	
}

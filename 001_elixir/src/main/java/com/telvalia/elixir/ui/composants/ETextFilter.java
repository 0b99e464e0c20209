package com.telvalia.elixir.ui.composants;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter that caps the whole document at tMax characters, whether text is typed or
 * pasted.
 */
public class ETextFilter extends DocumentFilter {

	private final int tMax;
	
	public ETextFilter(int max) {
		this.tMax = max;
	}

	
	@Override
	public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
		int tCourante = fb.getDocument().getLength();
		// Example: tMax 10 with 8 present and "abcd" inserted keeps "ab". If the document is
		// already longer than tMax, substring gets a negative end and throws.
		if(tCourante + string.length() > tMax)
			string = string.substring(0, tMax-tCourante);
		super.insertString(fb, offset, string, attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attr) throws BadLocationException {
		int tCourante = fb.getDocument().getLength();
		if(string!=null && tCourante+string.length()-length > tMax) {
			// Room is what is left once the selection is replaced, so text after the offset is
			// kept and only the pasted text is trimmed.
			int tMaxString = tMax-(tCourante-length);
			if(tMaxString==0)
				return;
			if(string.length() > tMaxString)
				string = string.substring(0,tMaxString);
			super.replace(fb, offset, length, string, attr);
			// Whatever is still beyond tMax is cut off.
			tCourante = fb.getDocument().getLength();
			if(tCourante > tMax)
				super.remove(fb, tMax, tCourante-tMax);
			
		}
		else
			super.replace(fb, offset, length, string, attr);
	}
}

package com.telvalia.lib.graphic;

import com.telvalia.lib.exception.ExceptionValeurInvalide;
import com.telvalia.lib.util.LCompare;
import com.telvalia.lib.util.LDate;
import com.telvalia.lib.util.LFormatDate;
import com.telvalia.lib.util.LUty;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.MaskFormatter;

public class LDateTextField extends JFormattedTextField implements DocumentListener, ActionListener, FocusListener {
	private LFormatDate formatDate;
	private boolean dates;
	private Date debut = null;
	private int minutesMin, minutesMax;
	private Date dateMin, dateMax;
	private int startPos;
	private boolean dateFin = false;
	
	private String orgHint = null;

	public LDateTextField() {
		debut = null;
		dates = true;
		dateMin = new Date(0);
		// Default upper bound, the end of 2099 in the value's own comment.
		dateMax = new Date(4102441199999L); //31/12/2099 23:59:59:999
		getDocument().addDocumentListener(this);
		addActionListener(this);
		addFocusListener(this);
	}
	@Override public void setToolTipText(String hint) {
		super.setToolTipText(hint);
		orgHint = hint;
	}

	public LDateTextField(int fmt) {
		this();
		setFormat(fmt);
	}

	/**
	 * @param deb : la date par rapport a laquelle les dates min et max doivent etre calculees
	 */
	public void setDebut(Date deb) {
		debut = deb;
	}

	public void setDateFin() {
		dateFin = true;
	}
	
	/**
	 * Les minutes min et max sont calculees par rapport a la date (debut)
	 * @param min : les minutes min
	 * @param max : les minutes max
	 */
	public void setMinutesMinMax(int min, int max) {
		// In minutes mode the bounds are worked out again from debut at each check, so a later
		// setDebut takes effect.
		dates = false;
		minutesMin = min;
		minutesMax = max;
	}

	
	
	/**
	 * La date minimum et maximum sera une fois pour toute, definie
	 * @param min : la date minimum
	 * @param max : la date maximum
	 */
	public void setDatesMinMax(Date min, Date max) {
		dates = true;
		dateMin = min;
		dateMax = max;
	}
	
	/**
	 * Les minutes min et max sont calculees par rapport a la date (debut)
	 * @param min : les minutes min
	 * @param max : les minutes max
	 */
	public void setDatesMinMax(int min, int max) {
		// Unlike the minutes mode, the bounds are fixed now from the current debut; a later
		// setDebut does not change them.
		dates = true;
		calcDatesMinMax(min, max);
	}

	public void setFormat(int fmt) {
		setFormat(new LFormatDate(fmt));
	}

	public void setFormat(LFormatDate fmt) {
		this.formatDate = fmt;
		String mask = formatDate.getFormatMasque();
		// A monospaced font keeps the mask columns aligned; the current font size is kept.
		setFont(LComponentFactory.POLICE_MONOSPACE.deriveFont(getFont().getSize2D()));
		setColumns(mask.length());

		startPos = fmt.getStartPos();

		try {
			setFormatterFactory(new DefaultFormatterFactory(
					new MaskFormatter(mask)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Definition de la date
	 * @param dt : la date
	 */
	public void setDate(Date dt) {
		setText(formatDate.formatte(dt));
	}

	/**
	 * Definition de la date, a partir d'un nombre de minutes
	 * @param minutes
	 */
	public void setDate(int minutes) {
		// A null base date is passed here, so how it is handled depends on LDate.calcMinutes.
		Date dt = LDate.calcMinutes(null, minutes);
		setText(formatDate.formatte(dt));
	}
	
	/**
	 * Retourne la date documentee, <b>NULL</b> si vide.<br />
	 * Une ParseException est levee en cas de date non valide >> (LFormatDate)formatDate.parse( getText() ) "  /  :"<br />
	 * Une ExceptionValeurInvalide est levee si la date est hors des bornes min et max
	 * @return la date saisie
	 * @throws ParseException
	 * @throws ExceptionValeurInvalide
	 */
	public Date getDate() throws ParseException, ExceptionValeurInvalide {
		Date dt = formatDate.parse( getText());
		if (dt == null) {
			return null;
		}
		if (!dates) calcDatesMinMax(minutesMin, minutesMax);
		if (!LDate.isCreneau(dateMin, dt, dateMax)) {
			throw new ExceptionValeurInvalide(ExceptionValeurInvalide.Type.HORS_LIMITE);
		}
		// Si c'est une date de fin, elle est ajustee a la fin de la derniere minute saisie
		if (dateFin) {
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTimeInMillis(dt.getTime());
			int format = formatDate.getFormat();
			// The format bits tell which fields are shown; each field that is not shown is raised
			// to its maximum so the end date covers the whole period.
			if ((format & 0xe00) != 0xe00) {
				gc.set(Calendar.MILLISECOND, 999);
			}
			if ((format & 0xc00) != 0xc00) {
				gc.set(Calendar.SECOND, 59);
			}
			if ((format & 0x800) == 0) {
				gc.set(Calendar.HOUR_OF_DAY, 23);
				gc.set(Calendar.MINUTE, 59);
			}
			// The Date from parse is changed in place.
			dt.setTime(gc.getTimeInMillis());
		}
		return dt;
	}

	private void calcDatesMinMax(int min, int max) {
		dateMin = LDate.calcMinutes(debut, min);
		dateMax = LDate.calcMinutes(debut, max);
	}

	private void refresh(final boolean maj) {
		// Deferred to the event thread, so the document is not changed from inside a
		// DocumentListener callback.
		EventQueue.invokeLater(() -> refreshEDT(maj));
	}
	private void refreshEDT(boolean maj) {
		if (formatDate == null) {
			return;
		}
		boolean error = false;
		String hint = null;
		try {
			Date dt = getDate();
			if (dt == null) {
				error = true;
				hint = "Date vide !";
			} else {
				if (!dates)
					calcDatesMinMax(minutesMin, minutesMax);
				if (!LDate.isCreneau(dateMin, dt, dateMax)) {
					error = true;
					hint = "Date-heure en dehors des limites";
				}
				// Writing the text again from inside refresh causes document events and another
				// refresh(false); that one does not write again.
				if (maj) setDate(dt);
			}
		} catch (ParseException e) {
			error = true;
			hint = "Date-heure invalide";
		} catch (ExceptionValeurInvalide e) {
			error = true;
			hint = "Date-heure en dehors des limites";
		}
		
		// super is called so the tooltip shown for the error does not overwrite orgHint.
		super.setToolTipText( hint != null ? hint : orgHint );

		Color colBck = UIManager.getDefaults().getColor("TextField.background");
		setBackground( LUty.errorColor(colBck, !error) );
	}

	@Override public void insertUpdate(DocumentEvent e) {
		refresh(false);
	}
	@Override public void removeUpdate(DocumentEvent e) {
		refresh(false);
	}
	@Override public void changedUpdate(DocumentEvent e) {
		refresh(false);
	}

	@Override public void actionPerformed(ActionEvent e) {
		refresh(true);
	}

	@Override public void focusGained(FocusEvent e) {
		refresh(true);
		// Deferred so the caret is placed after the focus handling, using the mouse position when
		// the click lands inside the field.
		EventQueue.invokeLater(() -> {
			// placement du curseur (en fonction de la souris)
			Point mouse = MouseInfo.getPointerInfo().getLocation();
			SwingUtilities.convertPointFromScreen(mouse, this);
			if ( LCompare.isCreneau(0, mouse.x, getWidth()) && LCompare.isCreneau(0, mouse.y, getHeight()) ) {
				setCaretPosition( viewToModel(mouse) );
			} else {
				setCaretPosition(startPos);
			}
		});
	};
	@Override public void focusLost(FocusEvent e) {
		refresh(true);
	}
}

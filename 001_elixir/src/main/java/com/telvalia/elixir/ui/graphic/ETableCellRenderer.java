/*
 * Renders table cells with a scaled padding border. Boolean values go to the table's own Boolean
 * renderer, which is looked up once and cached. All other values use the label renderer, with
 * white and tinted rows alternating unless noColorBack was called.
 */
package com.telvalia.elixir.ui.graphic;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ETableCellRenderer extends DefaultTableCellRenderer {
	private static final EmptyBorder border = new EmptyBorder(Graphic.insets(2, 3, 2, 3));
	private TableCellRenderer booleanRenderer = null;

	public static EmptyBorder getDefaultBorder() {
		return border;
	}

	private boolean colorBack = true;

	public void noColorBack() {
		colorBack = false;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int col) {

		if(value instanceof Boolean) {
			if(booleanRenderer==null)
				booleanRenderer = table.getDefaultRenderer(Boolean.class);
			// Selection and focus flags are passed as false, so neither changes how a cell looks.
			JCheckBox comp = (JCheckBox) booleanRenderer.getTableCellRendererComponent(table, value, false, false, row, col);
			comp.setBorder(border);
			return comp;
		}

		super.getTableCellRendererComponent(table, value, false, false, row, col);
		setBorder(border);

		if (colorBack) {
			// The label must be opaque for its background colour to be painted.
			setOpaque(true);
			setBackground(((row & 1) == 0) ? Color.WHITE : new Color(16316664));
		}

		return this;
	}
}

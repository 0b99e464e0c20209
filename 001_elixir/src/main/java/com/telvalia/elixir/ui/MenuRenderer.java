/*
 * Draws each menu entry with one reused label, refilled on every call with the entry's text, icon,
 * tooltip, the list's font and fixed padding. The background comes from EList according to
 * selection and row index, and the label is made opaque because a JLabel does not paint its
 * background otherwise.
 */
package com.telvalia.elixir.ui;

import com.telvalia.elixir.ui.composants.EList;
import com.telvalia.elixir.ui.graphic.EFactory;
import com.telvalia.elixir.ui.graphic.Graphic;
import com.telvalia.elixir.ui.sections.MenuLig;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

class MenuRenderer extends JLabel implements ListCellRenderer<MenuLig> {
    private final Border border = Graphic.emptyBorder(7, 7, 7, 7);

    public MenuRenderer() {}

    @Override
    public Component getListCellRendererComponent(JList<? extends MenuLig> list, MenuLig menu, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
        setText(menu.toString());
        setFont(list.getFont());
        setBorder(border);
        setIcon(EFactory.getIcon(menu.getIcon(), 1.1f));
        setIconTextGap(Graphic.size(5));
        setToolTipText(menu.getHint());
        setOpaque(true);
        setBackground(EList.getBackColor(isSelected, index));
        return this;
    }
}

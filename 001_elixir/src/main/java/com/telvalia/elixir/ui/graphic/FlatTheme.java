/*
 * Pushes a colour palette and sizes into Swing's UIDefaults for the FlatLaf look and feel, then
 * refreshes every open window. A subclass fills the public ColorUIResource fields and then calls
 * activer. The fields are read only during that call, so later changes to them have no effect
 * until activer runs again. A field left null removes its keys, because UIDefaults.put with a null
 * value deletes the entry. Several fields feed many component families: for example, selectBack
 * drives selection, pressed buttons, hovered title buttons and the progress bar at once.
 */
package com.telvalia.elixir.ui.graphic;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.ui.FlatRoundBorder;
import com.telvalia.lib.graphic.LComponentFactory;
import com.telvalia.lib.util.LUty;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.DimensionUIResource;
import javax.swing.plaf.InsetsUIResource;

public abstract class FlatTheme {
	public ColorUIResource foreground;
	public ColorUIResource background;
	public ColorUIResource selectBack;
	public ColorUIResource textBack;
	public ColorUIResource textBackHover;
	public ColorUIResource textBackInact;
	public ColorUIResource textBackDisabled;
	public ColorUIResource buttonBack;
	public ColorUIResource buttonBackHover;
	public ColorUIResource buttonBackDisabled;
	public ColorUIResource listBack;
	public ColorUIResource listBackInact;
	public ColorUIResource titleFore;
	public ColorUIResource titleBack;
	public ColorUIResource titleForeInact;
	public ColorUIResource titleBackInact;
	public ColorUIResource menuFore;
	public ColorUIResource tooltip;
	public ColorUIResource tableHeader;
	public ColorUIResource tableGrid;
	
	
	/**
	 * Sizes come from Graphic.size and LComponentFactory scaling at call time, so the scale factor
	 * must be set first. With a factor of 1.5, title icons are 24x24 and title buttons are 48x24.
	 */
	public void activer() {
		UIDefaults keys = UIManager.getDefaults();
		
		keys.put("TitlePane.unifiedBackground", false);
		int size = Graphic.size(16);
		keys.put("TitlePane.iconSize", new DimensionUIResource(size, size));
		keys.put("TitlePane.buttonSize", new DimensionUIResource(size*2, size));

		keys.put("Component.focusWidth", 0);        //la bande autour d'un bouton quand il a le focus
		keys.put("Component.innerFocusWidth", 1);		
		// One border instance is shared by the three text field kinds.
		FlatRoundBorder border = new FlatRoundBorder();
		keys.put("TextField.border", border);
		keys.put("FormattedTextField.border", border);
		keys.put("PasswordField.border", border);
		
		keys.put("Panel.background", background);
		
		keys.put("TextField.foreground", foreground);
		keys.put("TextField.background", textBack);
		keys.put("TextField.disabledBackground", textBackDisabled);
		keys.put("TextField.inactiveBackground", textBackInact);
		
		keys.put("FormattedTextField.foreground", foreground);
		keys.put("FormattedTextField.background", textBack);
		keys.put("FormattedTextField.disabledBackground", textBackDisabled);
		keys.put("FormattedTextField.inactiveBackground", textBackInact);		
		
		keys.put("PasswordField.foreground", foreground);
		keys.put("PasswordField.background", textBack);
		keys.put("PasswordField.disabledBackground", textBackDisabled);
		keys.put("PasswordField.inactiveBackground", textBackInact);
		keys.put("PasswordField.echoChar", '\u25cf');
		keys.put("PasswordField.showCapsLock", true);
		keys.put("PasswordField.showRevealButton", true);
		// These insets are built once and shared by text fields, combo boxes, spinners and table
		// cells. They are 1.5 units top and bottom and 2 left and right, each passed through
		// LComponentFactory's scaling.
		InsetsUIResource textInsets = new InsetsUIResource(LComponentFactory.getAdjustedSize(1.5), LComponentFactory.getAdjustedSize(2), LComponentFactory.getAdjustedSize(1.5), LComponentFactory.getAdjustedSize(2));
		keys.put("TextField.margin", textInsets);
		keys.put("FormattedTextField.margin", textInsets);
		keys.put("PasswordField.margin", textInsets);
		
		keys.put("ComboBox.padding", textInsets);
		keys.put("Spinner.padding", textInsets);

		// Ajuster la hauteur de ligne à la taille souhaitée, - les marges.
		keys.put("Table.cellMargins", textInsets);		
		// The cast requires Table.rowHeight to already hold an Integer. Because the value is read
		// from the current defaults, each further call to activer lowers the row height again.
		int height = (Integer) keys.get("Table.rowHeight") ;
		keys.put("Table.rowHeight", height-LComponentFactory.getAdjustedSize(2));
		
		keys.put("TableHeader.height", 0);
		keys.put("Table.intercellSpacing", new DimensionUIResource(1,1)); 
		keys.put("Table.showHorizontalLines", true);
		keys.put("Table.showVerticalLines", true);
		keys.put("Table.showTrailingVerticalLine", true);

		keys.put("TabbedPane.tabHeight", 0);
		keys.put("TabbedPane.tabInsets", LComponentFactory.getAdjustedInsets(2, 6, 2, 6));

		// The selected tab background is selectBack mixed by LUty.colorMix with white at alpha
		// 0xA0, then wrapped as a ColorUIResource so it stays a look-and-feel value.
		keys.put("TabbedPane.selectedBackground", new ColorUIResource(LUty.colorMix(selectBack, new Color(0xA0FFFFFF, true))));

		keys.put("TitlePane.buttonHoverBackground", selectBack); //couleur des 3 boutons méta quand la souris y est		
		
		// Menus and menu items share the list background, so popup menus match lists and tables.
		keys.put("Menu.foreground", foreground);
		keys.put("Menu.background", listBack);
		keys.put("Menu.selectionForeground", foreground);
		keys.put("Menu.selectionBackground", selectBack);
		
		keys.put("MenuItem.foreground", foreground);
		keys.put("MenuItem.background", listBack);
		keys.put("MenuItem.selectionForeground", foreground);
		keys.put("MenuItem.selectionBackground", selectBack);
		
		// Button and toggle button states use the same fields: buttonBack at rest, buttonBackHover
		// on hover, selectBack when pressed, selected or default, buttonBackDisabled when
		// disabled, and foreground for text.
		keys.put("Button.foreground", foreground);
		keys.put("Button.background", buttonBack);		
		keys.put("Button.hoverBackground", buttonBackHover);		
		keys.put("Button.pressedBackground", selectBack);		
		keys.put("Button.disabledBackground", buttonBackDisabled);
		keys.put("Button.disabledSelectedBackground", buttonBackDisabled);
		keys.put("Button.default.background", selectBack);
		keys.put("Button.default.hoverBackground", buttonBackHover);

		keys.put("ToggleButton.foreground", foreground);		
		keys.put("ToggleButton.background", buttonBack);		
		keys.put("ToggleButton.hoverBackground", buttonBackHover);
		keys.put("ToggleButton.pressedBackground", selectBack);
		keys.put("ToggleButton.disabledBackground", buttonBackDisabled);		
		keys.put("ToggleButton.disabledSelectedBackground", buttonBackDisabled);		
		keys.put("ToggleButton.selectedForeground", foreground);		
		keys.put("ToggleButton.selectedBackground", selectBack);		
		
		
		// Lists, tables and trees follow one scheme: listBack as the fill, selectBack for a
		// focused selection and listBackInact for the selection in an unfocused component, with
		// foreground text in every state.
		keys.put("List.background", listBack);
		keys.put("List.foreground", foreground);
		keys.put("List.selectionForeground", foreground);
		keys.put("List.selectionBackground", selectBack);
		keys.put("List.selectionInactiveForeground", foreground);
		keys.put("List.selectionInactiveBackground", listBackInact);
		
		keys.put("Table.background", listBack);
		keys.put("Table.foreground", foreground);				
		keys.put("Table.selectionForeground", foreground);
		keys.put("Table.selectionBackground", selectBack);
		keys.put("Table.selectionInactiveForeground", foreground);
		keys.put("Table.selectionInactiveBackground", listBackInact);
		
		keys.put("Tree.rendererFillBackground", true);
		keys.put("Tree.textForeground", foreground);
		keys.put("Tree.textBackground", listBack);
		keys.put("Tree.background", listBack);
		keys.put("Tree.selectionForeground", foreground);		
		keys.put("Tree.selectionBackground", selectBack);
		keys.put("Tree.selectionInactiveForeground", foreground);		
		keys.put("Tree.selectionInactiveBackground", listBackInact);
		
		// Putting null removes CheckBox.icon.style from the defaults rather than storing a null
		// value.
		keys.put("CheckBox.icon.style", null);
		keys.put("CheckBox.background", background);
		keys.put("CheckBox.foreground", foreground);
		keys.put("CheckBox.icon.background", textBack);
		keys.put("CheckBox.icon.selectedBackground", selectBack);
		keys.put("CheckBox.icon.disabledBackground", textBackInact);
		keys.put("CheckBox.icon.checkmarkColor", foreground);
		
		
		// Combo boxes use listBack for the closed field, but textBack once they are editable and
		// for the arrow button, matching text fields.
		keys.put("ComboBox.foreground", foreground); 						//Couleur du champ !
		keys.put("ComboBox.background", listBack);
		keys.put("ComboBox.editableBackground", textBack);
		keys.put("ComboBox.selectionBackground", selectBack); 
		keys.put("ComboBox.disabledBackground", textBackInact);
		keys.put("ComboBox.selectionForeground", foreground);		
		keys.put("ComboBox.buttonBackground", textBack);			//Fond du bouton
		keys.put("ComboBox.buttonEditableBackground", textBack); 	//Fond du bouton quand il est editable.
		
		keys.put("ScrollBar.showButtons",true);
		
		keys.put("Separator.stripeWidth", 1);
		
		// Spinners, text areas, text panes and editor panes follow the text field colours, but use
		// textBackInact, not textBackDisabled, as their disabled colour.
		keys.put("Spinner.foreground", foreground);
		keys.put("Spinner.background", textBack);
		keys.put("Spinner.buttonBackground", textBack);
		keys.put("Spinner.disabledBackground", textBackInact);
		
		keys.put("SplitPane.background", background);
		
		keys.put("TextArea.foreground", foreground);
		keys.put("TextArea.background", textBack);
		keys.put("TextArea.focusedBackground", textBack);
		keys.put("TextArea.inactiveBackground", textBackInact);
		keys.put("TextArea.disabledBackground", textBackInact);
		
		keys.put("TextPane.foreground", foreground);
		keys.put("TextPane.background", textBack);
		keys.put("TextPane.focusedBackground", textBack);
		keys.put("TextPane.inactiveBackground", textBackInact);
		keys.put("TextPane.disabledBackground", textBackInact);
		
		keys.put("EditorPane.foreground", foreground);
		keys.put("EditorPane.background", textBack);
		keys.put("EditorPane.focusedBackground", textBack);
		keys.put("EditorPane.inactiveBackground", textBackInact);
		keys.put("EditorPane.disabledBackground", textBackInact);
		
		// The title bar has its own four fields for active and inactive windows, and the embedded
		// foreground key also takes titleFore.
		keys.put("TitlePane.background", titleBack);
		keys.put("TitlePane.foreground", titleFore);
		keys.put("TitlePane.embeddedForeground", titleFore);
		keys.put("TitlePane.inactiveBackground", titleBackInact);
		keys.put("TitlePane.inactiveForeground", titleForeInact);

		
		// Menu bar text uses menuFore at rest and foreground once selected, on a selectBack fill
		// for both selection and hover.
		keys.put("MenuBar.foreground", menuFore);			//Couleur des menus de fenêtre
		keys.put("MenuBar.selectionForeground", foreground);
		keys.put("MenuBar.selectionBackground", selectBack);
		keys.put("MenuBar.hoverBackground", selectBack);
		
		keys.put("ToolTip.background", tooltip);
		
		// tableGrid colours both the header separators and the cell grid lines, so they look the
		// same.
		keys.put("TableHeader.background", tableHeader);
		keys.put("TableHeader.separatorColor", tableGrid);
		keys.put("TableHeader.bottomSeparatorColor", tableGrid);
		
		keys.put("Table.sortIconColor", foreground);	// la couleur de l'icone de tri dans en-tête de colonnes
		keys.put("Table.gridColor", tableGrid);
		
		// The progress bar fill is selectBack, and both selection text colours are foreground.
		keys.put("ProgressBar.foreground", selectBack);
		keys.put("ProgressBar.selectionForeground", foreground);
		keys.put("ProgressBar.selectionBackground", foreground);
		
		// This runs after every key is set so that open windows pick up the new values.
		FlatLaf.updateUI();
	}
	
	/**
	 * Returns a new border object on each call, separate from the one shared by the text fields in
	 * activer.
	 */
	public static Border getBorder() {
		return new FlatRoundBorder();
	}
}

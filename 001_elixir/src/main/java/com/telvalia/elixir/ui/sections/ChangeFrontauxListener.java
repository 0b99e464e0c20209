/*
 * Single-method callback; ElxConfig implements it to mark its list of frontaux for reloading.
 */
package com.telvalia.elixir.ui.sections;

public interface ChangeFrontauxListener {

	public void changeFrontaux();
	
}

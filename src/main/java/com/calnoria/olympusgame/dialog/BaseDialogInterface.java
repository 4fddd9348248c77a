/*
 * Show-and-close contract that BaseDialogWidget implements.
 */
package com.calnoria.olympusgame.dialog;

public interface BaseDialogInterface {

	public abstract void show();
	public abstract void close();
}

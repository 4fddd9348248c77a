/*
 * Holds one queued hint for TextHintActor: its text, how long it stays, its alignment and its
 * type. Type COUNTDOWN makes the text a starting number rather than a message.
 */
package com.calnoria.olympusgame.actor.ui;

public class TH 
{
	public static final String DOCTOR_TTF = "doctor";
	public static final String LUCKY_TTF = "lucky";	
	public static final String CENTER = "center";
	public static final String RIGHT_CENTER = "rightCenter";
	public static final String SIMPLE = "simple";
	public static final String JANDA_TTF = "janda";
	public static final String COUNTDOWN = "dountdown";
	
	public String text;
	public float delay = 2;
	public String font;
	public String alignment = CENTER;
	public String type = SIMPLE;
	public boolean isBg = false;
}

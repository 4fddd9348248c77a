package com.calnoria.olympusgame.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.data.ConfigData;
import com.calnoria.olympusgame.dialog.AlertDialog;
import com.calnoria.olympusgame.dialog.RateDialog;
import com.calnoria.olympusgame.dialog.SpeedUpOrBoostDialogNew;
import com.calnoria.olympusgame.manager.LanguagesManager;
import com.calnoria.olympusgame.manager.UserDataManager;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;
import com.calnoria.olympusgame.screen.SimpleScreen;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers shared by the whole game: screen-ratio sizing for dialogs, number and time texts, random
 * picks, file names from URLs and a few ready-made dialogs.
 */
public class Utils {

	/**
	 * Width-to-height ratio the layouts are designed for, a 1280x720 screen.
	 */
	private static final float DESIGN_ASPECT = 1280f / 720f;

	/**
	 * Screen aspect over the design aspect, read once when the class loads: 1 on a 16:9 screen,
	 * 0.75 on 4:3, 1.125 on 2:1. A height given as a share of the stage height, multiplied by it,
	 * keeps its design proportion to a width given as a share of the stage width. 1 when there is
	 * no screen yet.
	 */
	public static float ratioCoef = screenAspect() / DESIGN_ASPECT;

	/**
	 * Extra scale for pieces sized from design-size atlas regions: ratioCoef, but never above 1,
	 * so on screens narrower than the design they shrink with the width and on wider screens they
	 * keep their design size.
	 */
	public static float ratioCoefGDX = Math.min(1f, ratioCoef);

	private static final String[] MALE_NAMES = { "Apollo", "Ares", "Atlas", "Castor", "Cosmo",
			"Dion", "Eros", "Hector", "Helios", "Jason", "Leon", "Linus", "Orion", "Pollux", "Theo",
			"Zephyr" };

	private static final String[] FEMALE_NAMES = { "Aura", "Callie", "Chloe", "Daphne", "Echo",
			"Electra", "Gaia", "Iris", "Luna", "Maia", "Nyx", "Penny", "Phoebe", "Rhea", "Selene",
			"Thalia" };

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * The game runs in landscape, so the long side is taken as the width even if the surface is
	 * still upright when this is read.
	 */
	private static float screenAspect() {
		if (Gdx.graphics == null || Gdx.graphics.getWidth() <= 0 || Gdx.graphics.getHeight() <= 0) {
			return DESIGN_ASPECT;
		}
		int longSide = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		int shortSide = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		return (float) longSide / shortSide;
	}

	/**
	 * Dialog sizes are shares of the largest design-aspect box that fits the screen. On a screen
	 * wider than the design a width share shrinks by 1 / ratioCoef, so 0.8 on a 2:1 screen gives
	 * about 0.71 of the stage width; otherwise it is returned unchanged. Being a plain factor, it
	 * can also scale a length.
	 */
	public static float getDialogWidthPercent(float percent) {
		return ratioCoef > 1f ? percent / ratioCoef : percent;
	}

	/**
	 * The height counterpart: on a screen narrower than the design a height share shrinks by
	 * ratioCoef, so 0.8 on a 4:3 screen gives 0.6 of the stage height.
	 */
	public static float getDialogHeightPercent(float percent) {
		return ratioCoef < 1f ? percent * ratioCoef : percent;
	}

	/**
	 * getDialogWidthPercent of the UI stage width, in stage units.
	 */
	public static float getDialogWidthSize(float percent) {
		return SimpleScreen.uiStage.getWidth() * getDialogWidthPercent(percent);
	}

	/**
	 * getDialogHeightPercent of the UI stage height, in stage units.
	 */
	public static float getDialogHeightSize(float percent) {
		return SimpleScreen.uiStage.getHeight() * getDialogHeightPercent(percent);
	}

	/**
	 * Takes an x on stage1 to the x of the same screen point on stage2, e.g. a HUD position on the
	 * UI stage to the game stage, whose camera may be moved or zoomed.
	 */
	public static float convertStage1XCoordinatesToStage2(Stage stage1, Stage stage2, float x) {
		Vector2 point = stage1.stageToScreenCoordinates(new Vector2(x, 0));
		return stage2.screenToStageCoordinates(point).x;
	}

	/**
	 * The y counterpart of convertStage1XCoordinatesToStage2.
	 */
	public static float convertStage1YCoordinatesToStage2(Stage stage1, Stage stage2, float y) {
		Vector2 point = stage1.stageToScreenCoordinates(new Vector2(0, y));
		return stage2.screenToStageCoordinates(point).y;
	}

	/**
	 * Stops every tween of the game's tween manager that targets the actor.
	 */
	public static void clearTweenFromActor(Actor actor) {
		IsoGame.$().tweenManager.killTarget(actor);
	}

	/**
	 * Whole numbers lose their fraction and other values their trailing zeros: 10.0 gives "10",
	 * 1.50 gives "1.5".
	 */
	public static String removeTrailingZeros(double value) {
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	/**
	 * Thousands separated by commas: 1234567 gives "1,234,567".
	 */
	public static String formatNumber(long number) {
		return NumberFormat.getIntegerInstance(Locale.US).format(number);
	}

	/**
	 * Short form with K, M or B and at most one decimal: 950 gives "950", 1500 gives "1.5K",
	 * 2000000 gives "2M".
	 */
	public static String formatLargeNumber(long number) {
		long abs = Math.abs(number);
		if (abs < 1000) {
			return String.valueOf(number);
		}
		String suffix;
		double value;
		if (abs < 1000000L) {
			value = number / 1000d;
			suffix = "K";
		} else if (abs < 1000000000L) {
			value = number / 1000000d;
			suffix = "M";
		} else {
			value = number / 1000000000d;
			suffix = "B";
		}
		double rounded = Math.floor(Math.abs(value) * 10) / 10 * Math.signum(value);
		return removeTrailingZeros(rounded) + suffix;
	}

	/**
	 * Duration without seconds, see convertTimeInSecondsToString(long, boolean).
	 */
	public static String convertTimeInSecondsToString(long seconds) {
		return convertTimeInSecondsToString(seconds, false);
	}

	/**
	 * Duration in its two largest units, so that a timer stays short beside its icon: 93784 gives
	 * "1d 2h", 7384 gives "2h 3m", 184 gives "3m 4s" with seconds and "3m" without, 45 gives "45s"
	 * either way. A negative time counts as 0 and gives "0s".
	 */
	public static String convertTimeInSecondsToString(long seconds, boolean showSeconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		long days = seconds / 86400;
		long hours = seconds % 86400 / 3600;
		long minutes = seconds % 3600 / 60;
		long secs = seconds % 60;

		if (days > 0) {
			return days + "d " + hours + "h";
		}
		if (hours > 0) {
			return hours + "h " + minutes + "m";
		}
		if (minutes > 0) {
			return showSeconds ? minutes + "m " + secs + "s" : minutes + "m";
		}
		return secs + "s";
	}

	/**
	 * Clock form hours:minutes:seconds, with hours not wrapped at a day: 5400 gives "01:30:00",
	 * 90000 gives "25:00:00".
	 */
	public static String convertTimeInSecondsToTimeFormat(long seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/**
	 * Seconds from the date to now. The date is the server's "yyyy-MM-dd HH:mm:ss" in UTC; a date in
	 * the future gives a negative value and one that cannot be read gives 0.
	 */
	public static int getDateDifferenceBySeconds(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			Date then = format.parse(date);
			return (int) ((System.currentTimeMillis() - then.getTime()) / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Weighted pick: index i comes up with probability weights[i] / sum of weights, e.g. {50, 30,
	 * 20} gives 0 half the time. With no positive weight it returns 0.
	 */
	public static int getIndexBasedOnProbability(int[] weights) {
		int total = 0;
		for (int weight : weights) {
			if (weight > 0) {
				total += weight;
			}
		}
		if (total <= 0) {
			return 0;
		}
		int draw = MathUtils.random(total - 1);
		for (int i = 0; i < weights.length; i++) {
			if (weights[i] <= 0) {
				continue;
			}
			if (draw < weights[i]) {
				return i;
			}
			draw -= weights[i];
		}
		return weights.length - 1;
	}

	/**
	 * A random int from min included to max excluded, so (0, list.size()) gives a valid index. An
	 * empty range returns min.
	 */
	public static int getRundomNumber(int min, int max) {
		if (max <= min) {
			return min;
		}
		return min + MathUtils.random(max - min - 1);
	}

	public static String getRandomMaleName() {
		return MALE_NAMES[MathUtils.random(MALE_NAMES.length - 1)];
	}

	public static String getRandomFemaleName() {
		return FEMALE_NAMES[MathUtils.random(FEMALE_NAMES.length - 1)];
	}

	/**
	 * True when the text is a whole number in int range, like "42" or "-3".
	 */
	public static boolean isInteger(String text) {
		try {
			Integer.parseInt(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The last part of a URL or path: "http://host/items/12.png" gives "12.png".
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * The file name with its folder: "http://host/items/12.png" gives "items/12.png", used to keep
	 * cached files apart by folder.
	 */
	public static String getFileNameWithParentDir(String url) {
		int last = url.lastIndexOf('/');
		if (last <= 0) {
			return url.substring(last + 1);
		}
		return url.substring(url.lastIndexOf('/', last - 1) + 1);
	}

	/**
	 * MD5 of the UTF-8 text as 32 lowercase hex digits.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			return MCrypt.bytesToHex(digest.digest(text.getBytes(UTF8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The printed stack trace of the throwable, for error reports.
	 */
	public static String getStackTrace(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Feathers to finish a timer at once: speedUpMoney per speedUpTime seconds of the config,
	 * rounded up, e.g. 1 per 600 s makes 1000 s cost 2. Nothing left, or no rate set, costs 0.
	 */
	public static int getSpeedUpMoney(int secondsLeft) {
		ConfigData configData = UserDataManager.$().userData.configData;
		if (secondsLeft <= 0 || configData.speedUpTime <= 0) {
			return 0;
		}
		return (int) Math.ceil(secondsLeft * configData.speedUpMoney / configData.speedUpTime);
	}

	/**
	 * Choices offered by showSpeedUpDialog. The dialog is closed before either is called.
	 */
	public interface SpeedUpActions {
		/**
		 * featherToSpend is getSpeedUpMoney of the time left when the dialog opened; the funds are
		 * not checked yet.
		 */
		void onUseDiamondsClick(int featherToSpend);

		void onWatchVideoClick();
	}

	/**
	 * Opens the dialog that offers a video or diamonds to finish a timer with secondsLeft to go.
	 * It counts down on its own and closes when the time is up.
	 */
	public static void showSpeedUpDialog(final int secondsLeft, final SpeedUpActions actions) {
		final int feather = getSpeedUpMoney(secondsLeft);
		String message = LanguagesManager.getInstance().getString("watch_video_use_diamonds", feather);
		final SpeedUpOrBoostDialogNew dialog = new SpeedUpOrBoostDialogNew(GameStage.roInstance, secondsLeft, message);
		dialog.btnWatchVideo.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				closeSpeedUpDialog(dialog);
				actions.onWatchVideoClick();
			}
		});
		dialog.btnUseDiamonds.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				closeSpeedUpDialog(dialog);
				actions.onUseDiamondsClick(feather);
			}
		});
		SimpleScreen.uiStage.addActor(dialog);
	}

	private static void closeSpeedUpDialog(SpeedUpOrBoostDialogNew dialog) {
		dialog.close();
		if (SpeedUpOrBoostDialogNew.instance == dialog) {
			SpeedUpOrBoostDialogNew.instance = null;
		}
	}

	/**
	 * An error message with an OK button that closes it; the caller shows it. Type 0 is a failed
	 * server request, any other type data the game could not read.
	 */
	public static AlertDialog createErrorDialog(int type) {
		final AlertDialog dialog = new AlertDialog(GameScreen.uiStage.frismoSkin, false, true, false);
		dialog.setTitle(LanguagesManager.getInstance().getString("error"));
		dialog.setDescription(LanguagesManager.getInstance().getString(type == 0 ? "error_server" : "error_data"));
		dialog.button(LanguagesManager.getInstance().getString("ok"), new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				dialog.close();
			}
		});
		return dialog;
	}

	/**
	 * Asks the player to rate the game in the store.
	 */
	public static void showCommentThisAppDialog() {
		new RateDialog().show();
	}
}

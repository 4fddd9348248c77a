package gamehost;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ScreenUtils;
import com.calnoria.olympusgame.IsoGame;
import com.calnoria.olympusgame.MainActivity;
import com.calnoria.olympusgame.scene.GameStage;
import com.calnoria.olympusgame.screen.GameScreen;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the Android device that hosts MainActivity, run inside a Robolectric test: a real
 * GL context (a hidden GLFW window through LWJGL 3, under xvfb-run), the renderer callbacks the
 * device's GL thread would make, touches and keys dispatched to the game's view, media info for
 * MediaPlayer, the device's app storage and external storage kept in a folder between starts, and screenshots read back
 * from the frame buffer. The game server stand-in is reached through the JVM's http proxy setting.
 */
public class GameHost {
    public final int width;
    public final int height;
    private final File storage;
    private long window;
    private ActivityController<MainActivity> controller;
    public MainActivity activity;
    private AndroidGraphics graphics;
    private GL10 gl10;
    private long downTime;
    private ShadowActivity.PermissionsRequest answeredRequest;
    private int serviceStarts;
    /** How the player answers the system's permission prompt. */
    public boolean grantPermissions = true;
    /** The least time {@link #waitUntil} waits before it fails. */
    public static final int WAIT_SECONDS = 120;

    /**
     * @param storage folder that keeps the app's data (preferences, databases, files) between
     *                starts, as a device's storage does; null for a fresh device
     */
    public GameHost(int width, int height, File storage) {
        this.width = width;
        this.height = height;
        this.storage = storage;
    }

    /** Points the game's http requests at a server stand-in listening on this machine. */
    public static void useServer(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Launches MainActivity and draws its first frame. */
    public MainActivity start() throws Exception {
        restoreStorage();
        // A device has an id of its own; this one is the same on every start from the same storage.
        String deviceId = storage == null ? "host" : Integer.toHexString(storage.getAbsolutePath().hashCode());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ANDROID_ID, deviceId);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        createGlContext();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        GL20 gl20 = desktopGl20();
        Field field = AndroidGraphics.class.getDeclaredField("gl20");
        field.setAccessible(true);
        field.set(graphics, gl20);
        Gdx.gl = gl20;
        Gdx.gl20 = gl20;
        gl10 = gl10For(gl20);
        graphics.onSurfaceCreated(gl10, null);
        graphics.onSurfaceChanged(gl10, width, height);
        frame();
        return activity;
    }

    /** One frame: the renderer's draw call, then the tasks posted to the main thread. */
    public void frame() {
        graphics.onDrawFrame(gl10);
        ShadowLooper.idleMainLooper();
        answerPermissionPrompt();
        runStartedServices();
    }

    /**
     * Runs the services the app (or an alarm's PendingIntent) started, as the device does: each
     * is created and handed its start; an IntentService does its work on its own thread. An
     * implicit intent goes to the service whose manifest filter matches it.
     */
    public void runStartedServices() {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
                if (info == null) continue;
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, ++serviceStarts);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + component, e);
            }
        }
    }

    /** The system's permission prompt, answered as the player does: all granted, or all refused. */
    private void answerPermissionPrompt() {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredRequest) return;
        answeredRequest = request;
        int[] results = new int[request.requestedPermissions.length];
        if (grantPermissions) {
            Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs frames for about the given number of 60 Hz frames of real time. */
    public void waitFrames(int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            frame();
            Thread.sleep(16);
        }
    }

    /**
     * Runs frames until the condition holds; fails once both the given number of frames have run
     * and {@link #WAIT_SECONDS} have passed, as a slow, shared machine draws fewer frames and gets
     * the server's answers later.
     */
    public void waitUntil(BooleanSupplier condition, int maxFrames) throws InterruptedException {
        long deadline = System.nanoTime() + WAIT_SECONDS * 1_000_000_000L;
        for (int i = 0; i < maxFrames || System.nanoTime() < deadline; i++) {
            if (condition.getAsBoolean()) return;
            frame();
            Thread.sleep(16);
        }
        if (!condition.getAsBoolean()) throw new IllegalStateException("still waiting after " + maxFrames + " frames and " + WAIT_SECONDS + " s");
    }

    /** Runs frames until the map of the player's world is shown. */
    public void waitForMap() throws InterruptedException {
        waitUntil(() -> IsoGame.$() != null && IsoGame.$().getScreen() instanceof GameScreen && GameStage.roInstance != null, 1500);
        waitFrames(30);
    }

    /**
     * Taps an actor on its stage where the player sees it: its middle, or, where something lies over
     * the middle (a tutorial hint), a point of it near the middle that nothing covers.
     */
    public void tapActor(Actor actor) throws InterruptedException {
        Vector2 point = seenPoint(actor, actor);
        if (point == null) {
            point = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        }
        tap(point.x, point.y);
    }

    /**
     * Screen pixels of a point of area, the nearest to its middle, where the actor is hit and which
     * is on the screen; null where nothing of it is seen.
     */
    public Vector2 seenPoint(Actor actor, Actor area) {
        float[] at = {0.5f, 0.6f, 0.4f, 0.7f, 0.3f, 0.8f, 0.2f, 0.9f, 0.1f};
        for (float fy : at) {
            for (float fx : at) {
                Vector2 p = area.localToStageCoordinates(new Vector2(area.getWidth() * fx, area.getHeight() * fy));
                Actor hit = actor.getStage().hit(p.x, p.y, true);
                Vector2 s = actor.getStage().stageToScreenCoordinates(new Vector2(p));
                if (hit != null && hit.isDescendantOf(actor) && s.x >= 0 && s.x < width && s.y >= 0 && s.y < height) {
                    return s;
                }
            }
        }
        return null;
    }

    public void tap(float x, float y) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        waitFrames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        waitFrames(2);
    }

    /** Holds a finger on the point for the given frames, then lifts it (a long press). */
    public void press(float x, float y, int frames) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x, y);
        waitFrames(frames);
        touch(MotionEvent.ACTION_UP, x, y);
        waitFrames(2);
    }

    public void drag(float x1, float y1, float x2, float y2, int steps) throws InterruptedException {
        drag(x1, y1, x2, y2, steps, 0);
    }

    /** The same, the finger held still for the given frames before it is lifted (no fling). */
    public void drag(float x1, float y1, float x2, float y2, int steps, int holdFrames) throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        waitFrames(2);
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
            waitFrames(1);
        }
        waitFrames(holdFrames);
        touch(MotionEvent.ACTION_UP, x2, y2);
        waitFrames(2);
    }

    private void touch(int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The Back key, as the window hands it on: to the focused game view, else to the activity. */
    public void back() throws InterruptedException {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFrames(2);
    }

    /** Types text as the soft keyboard does: into the text view that has the window's focus. */
    public void type(String text) throws InterruptedException {
        View focus = activity.getWindow().getDecorView().findFocus();
        if (!(focus instanceof EditText)) throw new IllegalStateException("no text field has the keyboard");
        ((EditText) focus).setText(text);
        waitFrames(2);
    }

    /** Writes what the last frame drew as a PNG. */
    public void screenshot(File png) {
        byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, width, height, true);
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.getPixels().put(pixels).position(0);
        png.getAbsoluteFile().getParentFile().mkdirs();
        PixmapIO.writePNG(Gdx.files.absolute(png.getAbsolutePath()), pixmap);
        pixmap.dispose();
    }

    public View view() {
        return graphics.getView();
    }

    /**
     * Pauses and destroys the activity as the system does when the player leaves, then keeps its
     * storage. When the activity ended its process (MainActivity.onDestroy does), the game that
     * ran in it is gone too: services started afterwards see no running game, as in the new
     * process the device starts for them.
     */
    public void stop() throws IOException {
        if (controller == null) return;
        // The device's GL thread goes on drawing while the activity pauses and is destroyed: it
        // runs the game's pause and, when the activity is finishing, the game's dispose, which the
        // activity waits for.
        AtomicBoolean stopping = new AtomicBoolean(true);
        GLFW.glfwMakeContextCurrent(0);
        Thread glThread = new Thread(() -> {
            GLFW.glfwMakeContextCurrent(window);
            GL.createCapabilities();
            while (stopping.get()) {
                graphics.onDrawFrame(gl10);
                Thread.yield();
            }
            GLFW.glfwMakeContextCurrent(0);
        }, "GLThread");
        glThread.start();
        try {
            controller.pause().stop().destroy();
        } finally {
            stopping.set(false);
            try {
                glThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            GLFW.glfwMakeContextCurrent(window);
        }
        controller = null;
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            try {
                Field instance = IsoGame.class.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        keepStorage();
        if (window != 0) {
            GLFW.glfwDestroyWindow(window);
            window = 0;
        }
    }

    private void createGlContext() {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: is a display (xvfb-run) there?");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        window = GLFW.glfwCreateWindow(width, height, "olympusgame", 0, 0);
        if (window == 0) throw new IllegalStateException("no GL window");
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
    }

    private static GL20 desktopGl20() throws Exception {
        Constructor<?> constructor = Class.forName("com.badlogic.gdx.backends.lwjgl3.Lwjgl3GL20").getDeclaredConstructor();
        constructor.setAccessible(true);
        return (GL20) constructor.newInstance();
    }

    /** The GL10 the renderer callbacks get: it answers the version strings and the viewport. */
    private static GL10 gl10For(GL20 gl20) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glGetString":
                            return gl20.glGetString((Integer) args[0]);
                        case "glViewport":
                            gl20.glViewport((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3]);
                            return null;
                        default:
                            Class<?> type = method.getReturnType();
                            if (type == boolean.class) return false;
                            if (type == int.class) return 0;
                            return null;
                    }
                });
    }

    private Path dataDir() {
        return RuntimeEnvironment.getApplication().getDataDir().toPath();
    }

    private Path sdCard() {
        return Environment.getExternalStorageDirectory().toPath();
    }

    private void restoreStorage() throws IOException {
        if (storage == null) return;
        if (new File(storage, "data").isDirectory()) copyTree(new File(storage, "data").toPath(), dataDir());
        if (new File(storage, "sdcard").isDirectory()) copyTree(new File(storage, "sdcard").toPath(), sdCard());
    }

    private void keepStorage() throws IOException {
        if (storage == null) return;
        copyTree(dataDir(), new File(storage, "data").toPath());
        if (Files.isDirectory(sdCard())) copyTree(sdCard(), new File(storage, "sdcard").toPath());
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}

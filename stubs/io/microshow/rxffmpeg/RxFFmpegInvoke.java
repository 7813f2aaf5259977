/*
 * Stand-in for io.microshow:rxffmpeg (native ffmpeg build, not served by any registry reachable here) (stubs/).
 * Only the members the project calls: getInstance(), setDebug(boolean), runCommandRxJava(String[]).
 * Runs this machine's ffmpeg (/usr/bin/ffmpeg) with the command's arguments (the first word names the program and is
 * not passed on), on an io thread; progress is ffmpeg's "time=" against the input's "Duration:", delivered on the main
 * thread; a non-zero exit ends with onError carrying ffmpeg's last message; disposing the subscriber stops ffmpeg.
 */
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Cancellable;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final String TAG = "RxFFmpegInvoke";
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static volatile RxFFmpegInvoke instance;
    private boolean debug;

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    public static RxFFmpegInvoke getInstance() {
        if (instance == null) {
            synchronized (RxFFmpegInvoke.class) {
                if (instance == null) {
                    instance = new RxFFmpegInvoke();
                }
            }
        }
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] command) {
        return Flowable.create(new FlowableOnSubscribe<RxFFmpegProgress>() {
            @Override
            public void subscribe(FlowableEmitter<RxFFmpegProgress> emitter) throws Exception {
                run(command, emitter);
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void run(String[] command, FlowableEmitter<RxFFmpegProgress> emitter) throws Exception {
        List<String> args = new ArrayList<>();
        args.add(new File("/usr/bin/ffmpeg").exists() ? "/usr/bin/ffmpeg" : "ffmpeg");
        args.addAll(Arrays.asList(command).subList(1, command.length));
        if (debug) {
            Log.d(TAG, "run " + args);
        }
        // The library runs its bundled native ffmpeg inside the app's process, but this starts a
        // separate program. If neither /usr/bin/ffmpeg nor an ffmpeg on the PATH exists, start()
        // throws, and Flowable.create hands that exception to the subscriber's onError.
        final Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        emitter.setCancellable(new Cancellable() {
            @Override
            public void cancel() {
                process.destroy();
            }
        });
        process.getOutputStream().close();
        Reader reader = new InputStreamReader(process.getInputStream(), "UTF-8");
        StringBuilder line = new StringBuilder();
        String lastMessage = "";
        long duration = 0;
        int lastProgress = -1;
        int c;
        while ((c = reader.read()) != -1) {
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            String text = line.toString().trim();
            line.setLength(0);
            if (text.isEmpty()) {
                continue;
            }
            if (debug) {
                Log.d(TAG, text);
            }
            Matcher d = DURATION.matcher(text);
            Matcher t = TIME.matcher(text);
            if (duration == 0 && d.find()) {
                duration = micros(d);
            } else if (t.find()) {
                long time = micros(t);
                int progress = duration > 0 ? (int) Math.min(100, time * 100 / duration) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    emitter.onNext(new RxFFmpegProgress(RxFFmpegSubscriber.STATE_PROGRESS, progress, time));
                }
            } else {
                lastMessage = text;
            }
        }
        if (line.length() > 0) {
            lastMessage = line.toString().trim();
        }
        int exit = process.waitFor();
        if (emitter.isCancelled()) {
            return;
        }
        if (exit == 0) {
            emitter.onComplete();
        } else {
            emitter.onError(new RuntimeException(lastMessage.isEmpty() ? "ffmpeg exited with " + exit : lastMessage));
        }
    }

    private static long micros(Matcher m) {
        return (long) ((Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Double.parseDouble(m.group(3))) * 1000000);
    }
}

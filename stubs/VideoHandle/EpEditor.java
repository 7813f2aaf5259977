/*
 * Stand-in for the EpMedia library (package VideoHandle; native ffmpeg build, not served by any registry reachable here) (stubs/).
 * Only the members the project calls: exec(video, outputOption, listener), demuxer, changePTS, OutputOption, Format, PTS.
 * Each builds an ffmpeg command and runs it through io.microshow.rxffmpeg.RxFFmpegInvoke (this machine's ffmpeg);
 * the listener hears progress as 0..1, then onSuccess, or onFailure when ffmpeg fails.
 */
package VideoHandle;

import io.microshow.rxffmpeg.RxFFmpegCommandList;
import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

public class EpEditor {

    public enum Format {
        MP3, MP4
    }

    public enum PTS {
        VIDEO, AUDIO, ALL
    }

    public static class OutputOption {
        final String outPath;
        public int frameRate = 0;
        public int bitRate = 0;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    public static void exec(EpVideo epVideo, OutputOption outputOption, OnEditorListener listener) {
        RxFFmpegCommandList cmd = new RxFFmpegCommandList();
        cmd.append("-i").append(epVideo.videoPath);
        StringBuilder filter = new StringBuilder("[0:v]");
        if (epVideo.rotation == 90) {
            filter.append("transpose=1");
        } else if (epVideo.rotation == 180) {
            filter.append("hflip,vflip");
        } else if (epVideo.rotation == 270) {
            filter.append("transpose=2");
        } else {
            filter.append("null");
        }
        if (epVideo.mirror) {
            filter.append(",hflip");
        }
        String last = "[v0]";
        filter.append(last);
        for (int i = 0; i < epVideo.epDraws.size(); i++) {
            EpDraw draw = epVideo.epDraws.get(i);
            if (draw.isAnimation) {
                cmd.append("-ignore_loop").append("0");
            }
            cmd.append("-i").append(draw.picPath);
            int n = i + 1;
            filter.append(";[").append(n).append(":v]scale=").append((int) draw.picWidth).append(':').append((int) draw.picHeight)
                    .append("[p").append(n).append("];").append(last).append("[p").append(n).append("]overlay=")
                    .append(draw.picX).append(':').append(draw.picY);
            if (draw.end > draw.start) {
                filter.append(":enable='between(t,").append(draw.start).append(',').append(draw.end).append(")'");
            }
            last = "[v" + n + "]";
            filter.append(last);
        }
        cmd.append("-filter_complex").append(filter.toString()).append("-map").append(last).append("-map").append("0:a?");
        if (outputOption.frameRate > 0) {
            cmd.append("-r").append(String.valueOf(outputOption.frameRate));
        }
        if (outputOption.bitRate > 0) {
            cmd.append("-b:v").append(outputOption.bitRate + "M");
        }
        cmd.append("-preset").append("superfast").append(outputOption.outPath);
        run(cmd, listener);
    }

    public static void demuxer(String inVideo, String out, Format format, OnEditorListener listener) {
        RxFFmpegCommandList cmd = new RxFFmpegCommandList();
        cmd.append("-i").append(inVideo);
        if (format == Format.MP3) {
            cmd.append("-vn").append("-acodec").append("libmp3lame");
        } else {
            cmd.append("-an").append("-vcodec").append("copy");
        }
        cmd.append(out);
        run(cmd, listener);
    }

    public static void changePTS(String videoIn, String out, float times, PTS pts, OnEditorListener listener) {
        RxFFmpegCommandList cmd = new RxFFmpegCommandList();
        cmd.append("-i").append(videoIn);
        if (pts != PTS.AUDIO) {
            cmd.append("-vf").append("setpts=PTS/" + times);
        }
        if (pts != PTS.VIDEO) {
            // atempo takes 0.5..2.0 per step, so larger or smaller speeds are chained
            StringBuilder atempo = new StringBuilder();
            float rest = times;
            while (rest > 2f || rest < 0.5f) {
                float step = rest > 2f ? 2f : 0.5f;
                atempo.append("atempo=").append(step).append(',');
                rest /= step;
            }
            atempo.append("atempo=").append(rest);
            cmd.append("-af").append(atempo.toString());
        }
        cmd.append("-preset").append("superfast").append(out);
        run(cmd, listener);
    }

    private static void run(RxFFmpegCommandList cmd, final OnEditorListener listener) {
        RxFFmpegInvoke.getInstance().runCommandRxJava(cmd.build()).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                listener.onSuccess();
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                listener.onProgress(progress / 100f);
            }

            @Override
            public void onCancel() {
                listener.onFailure();
            }

            @Override
            public void onError(String message) {
                listener.onFailure();
            }
        });
    }
}

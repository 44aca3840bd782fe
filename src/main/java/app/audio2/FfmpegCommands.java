package app.audio2;

import com.example.recorder.bean.MixBean;
import com.example.recorder.data.PreferenceLocalDataSource;

import io.microshow.rxffmpeg.RxFFmpegCommandList;

import java.util.List;

/**
 * Each method only builds an argument array for RxFFmpeg; nothing here runs ffmpeg.
 */
public class FfmpegCommands {
    public static String[] mixCommand(List<MixBean> files,String outFilepath) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        for (int i=0;i<files.size();i++) {
            cmdlist.append("-i");
            cmdlist.append(files.get(i).getFile().getPath());
        }
        cmdlist.append("-filter_complex");

        String mixFilter = "";
        String sound="";
        // Input i becomes label a<i>. getSound is read as a percentage, so 50 gives volume=0.5.
        // When isXunhuan() is true, aloop repeats that input without end.
        for (int i=0;i<files.size();i++) {
            if(files.get(i).isXunhuan()){
                double volume=files.get(i).getSound();
                sound +="["+i+":a]volume="+(volume / 100)+",aloop=loop=-1:size=2e+09["+"a"+i+"];";
            }else{
                double volume=files.get(i).getSound();
                sound +="["+i+":a]volume="+(volume / 100)+"["+"a"+i+"];";
            }
        }
        for (int i=0;i<files.size();i++) {
            mixFilter += "["+"a"+i+"]";
        }
        // Length follows input 0, so looped inputs stop when it ends. The input count must match
        // the labels, e.g. "[a0][a1][a2]amix=inputs=3:duration=first:dropout_transition=3".
        mixFilter += "amix=inputs=" + files.size() + ":duration=first:dropout_transition=" + files.size();
        cmdlist.append(sound+mixFilter);
        cmdlist.append("-f");
        // The output container format comes from the stored recorder preference, not from the file
        // extension.
        cmdlist.append(PreferenceLocalDataSource.INSTANCE.getKeyRecorderType().replace("aac", "adts").replace("m4a", "ipod"));
        cmdlist.append(outFilepath);
        return cmdlist.build();
    }

    public static String[] concatCommand(String file1,String file2,String audioFile) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        // The concat protocol joins the raw bytes and copies without re-encoding, so both files
        // must share one format and codec.
        cmdlist.append("concat:"+file1+"|"+file2);
        cmdlist.append("-acodec");
        cmdlist.append("copy");
        cmdlist.append(audioFile);
        return cmdlist.build();
    }

    public static String[] concatFilesCommand(List<String> files, String outPath){
        int size=files.size();
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        for (int i=0;i<size;i++) {
            cmdlist.append("-i");
            cmdlist.append(files.get(i));
        }
        cmdlist.append("-filter_complex");

        String list="";
        // Takes stream 0 of each input. Two files give "[0:0] [1:0] concat=n=2:v=0:a=1 [a]", which
        // is audio only and mapped to the output.
        for (int i=0;i<size;i++) {
            list +="["+i+":0] ";
        }
        list +="concat=n=" + size + ":v=0:a=1 [a]";
        cmdlist.append(list);
        cmdlist.append("-map");
        cmdlist.append("[a]");
        cmdlist.append(outPath);
        return cmdlist.build();
    }

    public static String[] pcmCommand(String musicFile ,String pcmFile) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(musicFile);
        cmdlist.append("-f");
        cmdlist.append("f32le");
        cmdlist.append("-acodec");
        cmdlist.append("pcm_f32le");
        cmdlist.append(pcmFile);
        return cmdlist.build();
    }

    public static String[] tempoCommand(String raw, String outFile, double tempo) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(raw);
        cmdlist.append("-filter:a");
        // The double is appended as Java prints it, e.g. 1.5 gives "atempo=1.5".
        cmdlist.append("atempo="+tempo);
        cmdlist.append(outFile);
        return cmdlist.build();
    }

    public static String[] sampleRateCommand(String raw, String outFile, int sampleRate) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(raw);
        cmdlist.append("-ar");
        cmdlist.append(""+sampleRate);
        cmdlist.append(outFile);
        return cmdlist.build();
    }

    //ffmpeg -i input.mp3 -i input.mp3 -filter_complex "[1]adelay=1000|1000[del1],[0][del1]amix" output.mp3
    public  static String[] delayCommand(String raw1, int ms, String raw2,String outFile) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(raw1);
        cmdlist.append("-i");
        cmdlist.append(raw2);
        cmdlist.append("-filter_complex");
        // Delays the second input by ms on its first two channels, then mixes it with the first.
        // For example, 1000 gives adelay=1000|1000.
        cmdlist.append("[1]adelay="+ms+"|"+ms+"[del1],[0][del1]amix");
        cmdlist.append(outFile);
        return cmdlist.build();
    }
    /**
     * One run writes two files. Options placed before each output apply only to that output: left
     * gets the first sTime, right starts at eTime. -y overwrites both.
     */
    public static String[] trimCopyCommand(String raw, String sTime, String leftFile, String eTime,String rightFile) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-y");
        cmdlist.append("-i");
        cmdlist.append(raw);

        cmdlist.append("-t");
        cmdlist.append(sTime);
        cmdlist.append("-c");
        cmdlist.append("copy");
        cmdlist.append(leftFile);

        cmdlist.append("-ss");
        cmdlist.append(eTime);
        cmdlist.append("-codec");
        cmdlist.append("copy");
        cmdlist.append(rightFile);
        return cmdlist.build();
    }
    public static String[] fadeInOutCommand( String raw,String fadeInSeconds, String fadeOutStart, String fadeOutSeconds,String outFile) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(raw);
        cmdlist.append("-filter_complex");
        // Fades in over the first fadeInSeconds seconds, then fades out from time fadeOutStart for
        // fadeOutSeconds seconds.
        cmdlist.append("[0:a]afade=t=in:ss=0:d="+fadeInSeconds+"[a1],[a1]afade=t=out:st="+fadeOutStart+":d="+fadeOutSeconds);

        cmdlist.append(outFile);
        return cmdlist.build();
    }
    public static String[] extractAudioCommand(String raw, String ss, String to, String resultFile) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(raw);
        // -vn drops video and the audio is copied. -t takes a length, so `to` is used as a
        // duration, not an end time.
        cmdlist.append("-vn");
        cmdlist.append("-acodec");
        cmdlist.append("copy");
        cmdlist.append("-ss");
        cmdlist.append(ss);
        cmdlist.append("-t");
        cmdlist.append(to);
        cmdlist.append(resultFile);
        return cmdlist.build();
    }

    public static String[] convertCommand(String raw,  String outFile) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(raw);
        cmdlist.append(outFile);
        return cmdlist.build();
    }

    /**
     * The same cut point ends the left part and starts the right part. Both are stream copies.
     */
    public static String[] trimCommand(String raw, String leftFile, String rightFile,String millis) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(raw);

        cmdlist.append("-t");
        cmdlist.append(millis);
        cmdlist.append("-c");
        cmdlist.append("copy");
        cmdlist.append(leftFile);

        cmdlist.append("-ss");
        cmdlist.append(millis);
        cmdlist.append("-codec");
        cmdlist.append("copy");
        cmdlist.append(rightFile);
        return cmdlist.build();
    }

    public static String formatTime(long time,boolean removeHour) {
        // All calls share one static builder. It is cleared here, so each result must be taken by
        // toString before the next call.
        timeBuilder.delete(0, timeBuilder.length());
        // the input is in microseconds
        time /= 1000;

        long milliseconds = time;//毫秒
        // Whole days are split off but never printed, so hours run only 0..23.
        long days = milliseconds / (1000 * 60 * 60 * 24);//天
        milliseconds = milliseconds - (1000 * 60 * 60 * 24) * days;
        long hours = milliseconds / (1000 * 60 * 60);//小时
        milliseconds = milliseconds - (1000 * 60 * 60) * hours;
        long minutes = milliseconds / (1000 * 60);//分钟
        milliseconds = milliseconds - (1000 * 60) * minutes;
        long seconds = milliseconds / (1000);//秒
        milliseconds = milliseconds - (1000) * seconds;


        String strDay = days < 10 ? "0" + days : "" + days;
        String strHour = hours < 10 ? "0" + hours : "" + hours;
        String strMinute = minutes < 10 ? "0" + minutes : "" + minutes;
        String strSecond = seconds < 10 ? "0" + seconds : "" + seconds;
        String strMilliSecond = milliseconds < 10 ? "0" + milliseconds : "" + milliseconds;
        // Pads milliseconds to three digits: 7 becomes "007", 45 becomes "045".
        strMilliSecond = milliseconds < 100 ? "0" + strMilliSecond : "" + strMilliSecond;

        // With removeHour set, the hour field appears only when it is nonzero, e.g. "02:03.456".
        if(removeHour){
            if(hours>0)timeBuilder.append(strHour).append(":");
        }else{
            timeBuilder.append(strHour).append(":");
        }
        timeBuilder.append(strMinute)
                .append(":")
                .append(strSecond)
                .append(".")
                .append(strMilliSecond);
        return timeBuilder.toString();
    }

    public static String[] fadeInCommand(String raw, String ss, String to, String resultFile) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(raw);
        cmdlist.append("-af");
        cmdlist.append("afade=t=in:ss=" + ss + ":d=" + to);
        cmdlist.append(resultFile);
        return cmdlist.build();
    }

    public static String[] fadeOutCommand(String raw, String ss, String to, String resultFile) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(raw);
        cmdlist.append("-af");
        cmdlist.append("afade=t=out:st=" + ss + ":d=" + to);
        cmdlist.append(resultFile);
        return cmdlist.build();
    }

    public static String[] muteRangeCommand(String raw, String ss, String to, String resultFile) {
        RxFFmpegCommandList cmdlist = new RxFFmpegCommandList();
        cmdlist.append("-i");
        cmdlist.append(raw);
        cmdlist.append("-af");
        // Volume is 0 only while t is between ss and to, in seconds; the rest passes unchanged.
        cmdlist.append("volume=enable='between(t," + ss + "," + to + ")':volume=0");
        cmdlist.append(resultFile);
        return cmdlist.build();
    }

    public static StringBuilder timeBuilder = new StringBuilder();

    public static boolean enabled;
}

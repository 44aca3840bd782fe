/*
 * Formats millisecond durations, epoch timestamps and relative ages as display strings. The two
 * duration formatters share the minute and second constants.
 */
package app.audio2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utility class that converts time to display format.
 */
public class TimeUtils {

    /**
     * 格式化音频总时长
     */
    public static String formatDuration(long lNum){
        // Minutes are neither padded nor capped, and the last digit is tenths of a second. 125432
        // ms splits into 2 min, 5 s and 432 ms, giving "2:05.4".
        String sResult = "0:00";
        if(lNum <= 0){
            sResult = "0:00";
        }else{
            int iMin = (int) (lNum / MILLIS_PER_MINUTE);
            long lSecond = lNum % MILLIS_PER_MINUTE;
            int iSecond = (int)(lSecond / MILLIS_PER_SECOND);
            long lMSecond = lSecond % MILLIS_PER_SECOND;
            int iMSecond = (int)(lMSecond / 100);
            String sSecond = iSecond < 10 ? "0" + iSecond : String.valueOf(iSecond);
            sResult = iMin + ":" + sSecond + "." + iMSecond;
        }

        return sResult;
    }

    /**
     * Gives zero-padded minutes and seconds with the tenths dropped, so 65000 ms gives "01:05".
     * Minutes past 99 widen the field, so 6000000 ms gives "100:00".
     */
    public static String formatMinutesSeconds(long lNum){
        if(lNum <= 0){
            return "00:00";
        }

        String sResult = "00:00";
        int iMin = (int) (lNum / MILLIS_PER_MINUTE);
        long lSecond = lNum % MILLIS_PER_MINUTE;
        int iSecond = (int)(lSecond / MILLIS_PER_SECOND);
        long lMSecond = lSecond % MILLIS_PER_SECOND;
        int iMSecond = (int)(lMSecond / 100);
        String sMin = iMin < 10 ? "0" + iMin : String.valueOf(iMin);
        String sSecond = iSecond < 10 ? "0" + iSecond : String.valueOf(iSecond);
        sResult = sMin + ":" + sSecond;
        return sResult;
    }

    /**
     * 格式化时间戳到yyyy-MM-dd HH:mm格式
     * @param timeStamp String类型时间戳数据
     */
    public static String formatTimestamp(String timeStamp){
        //若为10位数的秒级时间戳，则转换为13位数的毫秒级时间戳
        if(timeStamp.length() == 10){ timeStamp += "000"; }

        // Uses the device's default time zone, and a 13-digit value is read as milliseconds as is.
        // A null timeStamp, or one that is not all digits, throws rather than returning a
        // fallback.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        long millis = new Long(timeStamp);
        return dateFormat.format(new Date(millis));
    }

    public static final int MILLIS_PER_MINUTE = 60 * 1000;
    public static final int MILLIS_PER_SECOND = 1000;




    /**
     * 将日期转换为相对于现在的时间
     * @param str    日期字符串，格式:yyyy-MM-dd HH:mm:ss
     * @return        将如果是一个月前的则返回日期（去掉时间部分） 几天前 几小时前 几分钟前 刚刚
     */
    public static String getRelativeTime( String str)
    {
        // diff is split into whole days, leftover hours and leftover minutes. 90 minutes gives
        // "1小时前", 3 minutes is within the 5-minute limit and gives "刚刚", and a future time makes
        // every part non-positive, also giving "刚刚". Only above 30 whole days is the date part
        // shown. A parse failure or a null str returns str itself.
        StringBuilder sb = new StringBuilder();
        try
                {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Date paramTime = sdf.parse(str);
                    long diff = new Date().getTime()- paramTime.getTime();
                    long day = diff / (60 * 60 * 1000 * 24);
                    long hour = (diff / (60 * 60 * 1000) -day*24);
                    long min = ((diff / (60 * 1000)) -day*24*60 -hour*60);
                    if(day>30)
                    {
                        sb.append(getDatePart(str));
                    }
                    else if(day>0)
                    {
                        sb.append(day).append("天前");
                    }
                    else if(hour > 0)
                    {
                        sb.append(hour).append("小时前");
                    }
                    else if(min > 0)
                    {
                        if(min>5)
                        {
                            sb.append(min).append("分钟前");
                        }else{
                            sb.append("刚刚");
                        }
                    }else{
                        sb.append("刚刚");
                    }
                } catch (ParseException e) {
                    System.out.println("时间格式化出错："+str);
                    return str;
                } catch (NullPointerException npe) {
                    System.out.println("时间格式化出错："+str);
                    return str;
                }
        return sb.toString();
    }
    /**
     * Keeps the text before the first space, so a "yyyy-MM-dd HH:mm:ss" string gives its
     * yyyy-MM-dd part. Text without a space, or starting with one, comes back whole.
     */
    public static  String getDatePart(String str)
    {
        int ind = str.indexOf(" ");
        if(ind > 0)  {
            try {
                str = str.substring(0, str.indexOf(" "));
            } catch (Exception e) {

            }
        }
        return str;
    }
}

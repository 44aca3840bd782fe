package app.audio2;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Splits s at every occurrence of sep (taken literally): "a=1" with "=" gives ["a", "1"].
     */
    public static List<String> split(String s, String sep) {
        return Arrays.asList(s.split(Pattern.quote(sep), -1));
    }
}

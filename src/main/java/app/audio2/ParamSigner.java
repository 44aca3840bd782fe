package app.audio2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParamSigner {
    /**
     * 将请求参数按键升序拼接，最后一个参数不参与排序，固定拼接在末尾
     * @param queryParams 形如key=value的参数
     * @return 拼接结果
     */
    public static String joinSortedParams(final String[] queryParams) {
        // ["b=2","a=1","sign=x"] gives "a=1&b=2&sign=x". Every element needs a value after '='. A
        // repeated key keeps its last value. An empty array throws.
        Map<String, String> maps = new HashMap<String, String>();
        String signY = null;
        for (int i = 0; i < queryParams.length - 1; i++) {

            maps.put(StringUtils.split(queryParams[i], "=").get(0), StringUtils.split(queryParams[i], "=").get(1));
        }
        signY = StringUtils.split(queryParams[queryParams.length - 1], "=").get(0) + "=" +
                StringUtils.split(queryParams[queryParams.length - 1], "=").get(1);

        //对映射中的键值对按照：键字符升序排列
        List<Map.Entry<String, String>> infoids = new ArrayList<Map.Entry<String, String>>(
                maps.entrySet());
        // 按键升序
        Collections.sort(infoids, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                // String.compareTo orders by UTF-16 code unit, so "B" sorts before "a".
                return (o1.getKey()).compareTo(o2.getKey());
            }
        });
        //键值对用=拼接，用&连接
        String result = "";
        for (int i = 0; i < infoids.size(); i++) {

            if (i == 0) {
                result += infoids.get(i).getKey() + "=" + infoids.get(i).getValue();
            } else {
                result += "&" + infoids.get(i).getKey() + "=" + infoids.get(i).getValue();
            }
        }
        result = result + "&" + signY;
        return result;
    }

    // 按键升序拼接所有参数的值
    public static String joinSortedValues(final String[] queryParams) {
        // Keys only set the order and are dropped: ["b=2","a=1"] gives "12". Every element takes
        // part, including the last.
        Map<String, String> maps = new HashMap<String, String>();
        for (int i = 0; i < queryParams.length; i++) {
            maps.put(StringUtils.split(queryParams[i], "=").get(0), StringUtils.split(queryParams[i], "=").get(1));
        }
        //对映射中的键值对按照：键字符升序排列
        List<Map.Entry<String, String>> infoids = new ArrayList<Map.Entry<String, String>>(
                maps.entrySet());
        // 按键升序
        Collections.sort(infoids, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }
        });
        //依次拼接值
        String result = "";
        for (int i = 0; i < infoids.size(); i++) {
            result += infoids.get(i).getValue();
        }
        return result;
    }
}

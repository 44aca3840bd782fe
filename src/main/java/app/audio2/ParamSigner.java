/*
 * Builds strings from "key=value" parameters ordered by key. joinSortedParams sorts every entry
 * but the last and appends that last one unchanged, while joinSortedValues sorts every entry and
 * joins only their values.
 */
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
        // Only the first two pieces StringUtils.split returns are used, and a repeated key keeps
        // the value that came last. queryParams must hold at least one entry, since the last one
        // is read outside the loop. {"b=2","a=1","sign=x"} gives "a=1&b=2&sign=x", and a single
        // entry gives "&sign=x" with a leading '&'.
        Map<String, String> params = new HashMap<String, String>();
        String signParam = null;
        for (int i = 0; i < queryParams.length - 1; i++) {

            params.put(StringUtils.split(queryParams[i], "=").get(0), StringUtils.split(queryParams[i], "=").get(1));
        }
        signParam = StringUtils.split(queryParams[queryParams.length - 1], "=").get(0) + "=" +
                StringUtils.split(queryParams[queryParams.length - 1], "=").get(1);

        //对映射中的键值对按照：键字符升序排列
        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(
                params.entrySet());
        // 按键升序
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                // String.compareTo orders by UTF-16 code, so upper-case keys sort before
                // lower-case ones, e.g. "Z" before "a".
                return (o1.getKey()).compareTo(o2.getKey());
            }
        });
        //键值对用=拼接，用&连接
        String result = "";
        for (int i = 0; i < entries.size(); i++) {

            if (i == 0) {
                result += entries.get(i).getKey() + "=" + entries.get(i).getValue();
            } else {
                result += "&" + entries.get(i).getKey() + "=" + entries.get(i).getValue();
            }
        }
        result = result + "&" + signParam;
        return result;
    }

    // 按键升序拼接所有参数的值
    public static String joinSortedValues(final String[] queryParams) {
        // Keys do not appear in the result. {"b=2","a=1"} gives "12", and an empty array gives "".
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < queryParams.length; i++) {
            params.put(StringUtils.split(queryParams[i], "=").get(0), StringUtils.split(queryParams[i], "=").get(1));
        }
        //对映射中的键值对按照：键字符升序排列
        List<Map.Entry<String, String>> entries = new ArrayList<Map.Entry<String, String>>(
                params.entrySet());
        // 按键升序
        Collections.sort(entries, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1,
                               Map.Entry<String, String> o2) {
                return (o1.getKey()).compareTo(o2.getKey());
            }
        });
        //依次拼接值
        String result = "";
        for (int i = 0; i < entries.size(); i++) {
            result += entries.get(i).getValue();
        }
        return result;
    }
}

package com.zendetro.utils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParamUtils {
    /**
     * Matches "{name}" where name is one or more characters other than braces; group 1 captures
     * the name without braces.
     */
    public static String regex = "\\{([^\\{\\}]+)\\}";
    public static Pattern normal = Pattern.compile(regex);


    /**
     * replace string like {a} to the value in the map {a:value}
     * @param source
     * @param strs
     * @return
     */
    public static String setParam(String source, Map<String, String> strs){
        // Example: "a{x}b{y}" with map {x:1} gives "a1b{y}"; unknown names are kept as written. A
        // null source or map throws.
        Matcher m = normal.matcher(source);
        StringBuffer sb = new StringBuffer();
        int i=0;

        while (m.find()){
            // Copies the literal text between the previous match end and this match.
            sb.append(source.substring(i, m.start()));
            String k = m.group(1);
            if(strs.containsKey(k)){
                sb.append(strs.get(k));
            }else {
                sb.append(m.group());
            }
            i = m.end();
        }

        // Appends the tail after the last match, or the whole source when nothing matched.
        sb.append(source.substring(i, source.length()));
        return sb.toString();
    }


    /**
     * find all params in string like {param1}
     * @param source
     * @return
     */
    public static Set<String> getFormulaNames(String source){
        // Distinct names only; duplicates such as "{a}{a}" yield one entry, and no placeholders
        // give an empty set.
        Set<String> formulas = new HashSet<String>();
        Matcher m = normal.matcher(source);
        while (m.find()){
            formulas.add(m.group(1));
        }
        return formulas;
    }

}

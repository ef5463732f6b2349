package com.ixtafen.cross_stitch.util;

public class AnalyticsHelper {

    /**
     * Builds the result from the low end. Each pass takes the last three digits, zero-pads them to
     * three and puts them in front with a comma: 1005 gives ",005", then "1,005". A negative input
     * never enters the loop and comes back unpadded.
     */
    public static String formatThousands(int progress) {
        String str = "";
        int local = progress;
        while (local >= 1000) {
            int mod = local % 1000;
            if (mod < 10) {
                str = ",00" + mod + str;
            } else if (mod < 100) {
                str = ",0" + mod + str;
            } else {
                str = "," + mod + str;
            }
            local /= 1000;
        }
        return local + str;
    }

    public static String normalizeName(String name){
        return name.replace(' ','_').replace("\u2160","1").replace("\u2161","2").replace("\u2162","3").replace("\u2163","4").toLowerCase();
    }

    /**
     * If the id starts with a digit, returns the text after the last digit, and the final
     * character is never tested: "12ab" gives "ab". Otherwise returns the text before the first
     * digit: "gold100" gives "gold". Null, one-character ids and ids with no match give "".
     */
    public static String extractLabel(String productId){
        if(productId == null || productId.length() <= 1) return "";
        if(productId.charAt(0) >= '0' && productId.charAt(0) <= '9'){
            for(int i = productId.length() - 2; i >= 0; -- i){
                char c = productId.charAt(i);
                if(c >= '0' && c <= '9'){
                    return productId.substring(i + 1, productId.length());
                }
            }
            return "";
        } else {
            for(int i = 0; i < productId.length(); ++ i){
                char c = productId.charAt(i);
                if(c >= '0' && c <= '9'){
                    return productId.substring(0, i);
                }
            }
            return "";
        }
    }
}

package com.norletor.wmb.messagingbus.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

/**
 * Firebase paths separate segments with "/". Unified repository paths separate them with ".".
 */
public class DSPathUtility {

    /**
     * Validates if a URL is a valid Firebase path
     * @param firebasePath The firebase path you want to store your data in
     * @return true if a url  is valid
     */
    public static boolean validateFirebasePath(String firebasePath) {
        // These are plain substring checks, not regexes. "//" rejects paths with an empty segment.
        // A null path throws NullPointerException.
        List<String> forbiddenPattern = new ArrayList<>(Arrays.asList("!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "[", "]", "{", "}", "<", ">", "+", ":", "'", "\"", "?", "\\", " ", "//"));
        for (String pattern : forbiddenPattern) {
            if (firebasePath.contains(pattern)) {
                return false;
            }
        }
        // Only a lone "/" is refused here. An empty string contains no forbidden pattern and
        // returns true.
        return !firebasePath.equals("/");
    }

    /**
     * Converts the incoming Firebase path into a Unified Repository path.
     * @param firebasePath The Firebase source path.
     * @return The Unified Repository target path.
     */
    public static String convertFirebasePathIntoUnifiedRepositoryPath(String firebasePath)  {
        // The leading slash is dropped so split does not yield an empty first segment. For
        // example, "/a/b.c" becomes "a.b%2Ec".
        firebasePath = firebasePath.startsWith("/") ? firebasePath.substring(1) : firebasePath;
        String[] segments = firebasePath.split("/");
        StringJoiner stringJoiner = new StringJoiner(".");

        // Escape special characters.
        for (int i = 0; i < segments.length; i++) {
            // Dots inside a segment would read as separators once joined with ".". "\\." is a
            // regex matching a literal dot.
            segments[i] = segments[i].replaceAll("\\.", "%2E");
        }

        Arrays.stream(segments).forEach(stringJoiner::add);
        return stringJoiner.toString();
    }

    /**
     * Builds a valid firebase path from an array of String objects.
     * @param paths the String array with paths.
     * @return a String containing the valid firebase path.
     */
    public static String buildFirebasePath(String... paths){
        return  buildPath("/", paths);
    }

    /**
     * Builds a valid unified repository path from an array of String objects.
     * @param paths the String array with paths.
     * @return a String containing the valid unified repository path.
     */
    public static String buildUnifiedRepositoryPath(String... paths){
        return  buildPath(".", paths);
    }

    /**
     * Builds a path from an array of String objects.
     * @param paths the String array with paths.
     * @return a String containing the joined path.
     */
    private static String buildPath(String delimiter, String... paths){
        // An empty array yields "". A null element is joined as the text "null".
        return String.join(delimiter, paths);
    }
}

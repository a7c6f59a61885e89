/*
 * Reads a whole stream into one string, line by line, using the platform default charset.
 */
package ro.dorrovia.broker24.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtils {

    public static String getStringFromInputStream(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        String line;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            // readLine strips line terminators and none are added back, so "a\nb" becomes "ab".
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // On a read error the stack trace is printed, and the text read so far is still
            // returned.
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    // Closing the reader also closes the stream that was passed in.
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}

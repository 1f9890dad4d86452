/*
 * Static helpers that edit an SDP as text. preferCodec reorders the payload list of one m= line
 * and copies every other line as it was, except that each line comes back ending in CRLF,
 * including the last.
 */
package sdp;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites of session descriptions.
 */
public final class SdpUtils {
    private SdpUtils() {
    }

    /**
     * Moves the payload types that the a=rtpmap lines give to codec to the front of the audio
     * (isAudio) or video m= line, so the codec is preferred. The SDP is returned unchanged when it
     * has no such m= line or no such codec.
     */
    public static String preferCodec(String sdp, String codec, boolean isAudio) {
        String[] lines = sdp.split("\r\n");
        String mediaPrefix = isAudio ? "m=audio " : "m=video ";
        int mLine = -1;
        List<String> codecTypes = new ArrayList<>();
        // Matches lines like a=rtpmap:111 opus/48000/2. Pattern.quote makes regex characters in
        // the codec name match literally, and the required "/digits" right after the name means
        // the name must match in full.
        Pattern rtpmap = Pattern.compile("^a=rtpmap:(\\d+) " + Pattern.quote(codec) + "(/\\d+)+\\s*$", Pattern.CASE_INSENSITIVE);
        for (int i = 0; i < lines.length; i++) {
            // Only the first m= section of the wanted kind counts. rtpmap lines before it are
            // skipped, and the scan stops at the next m= line.
            if (mLine == -1 && lines[i].startsWith(mediaPrefix)) {
                mLine = i;
                continue;
            }
            if (mLine != -1 && lines[i].startsWith("m=")) {
                break;
            }
            Matcher m = rtpmap.matcher(lines[i]);
            if (mLine != -1 && m.matches()) {
                codecTypes.add(m.group(1));
            }
        }
        if (mLine == -1 || codecTypes.isEmpty()) {
            return sdp;
        }

        // m=<media> <port> <proto> <fmt> ...
        String[] parts = lines[mLine].split(" ");
        if (parts.length <= 3) {
            return sdp;
        }
        // Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with the codec mapped at 98 becomes
        // "m=video 9 UDP/TLS/RTP/SAVPF 98 96 97". Matched types keep the order of their rtpmap
        // lines.
        StringBuilder line = new StringBuilder(parts[0]).append(' ').append(parts[1]).append(' ').append(parts[2]);
        for (String type : codecTypes) {
            line.append(' ').append(type);
        }
        for (int i = 3; i < parts.length; i++) {
            if (!codecTypes.contains(parts[i])) {
                line.append(' ').append(parts[i]);
            }
        }
        lines[mLine] = line.toString();

        StringBuilder result = new StringBuilder();
        for (String l : lines) {
            result.append(l).append("\r\n");
        }
        return result.toString();
    }
}

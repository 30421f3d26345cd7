/*
 * Finds candidate brands for a captured IR signal by expanding and hex-encoding it, locating its
 * first run of four or more 'f' characters, and scanning a bundled text asset line by line. Type 0
 * goes through matchBytes and matchBlock, which grade asset records in three tiers and keep the
 * tightest non-empty tier; types 1 to 3 go through matchLine, which keeps records that share the
 * payload after the run. Matched codes are then mapped back to brand names through the native
 * index table and BrandLists.
 */
package com.ws.up.frame.devices.ir;

import com.ws.up.base.protocol.RleDecoder;
import com.dalvetec.utils.BitUtils;
import com.dalvetec.utils.FileUtils;
import com.dalvetec.utils.HexUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Matches a captured IR code against bundled asset tables and reports candidate brands. The result
 * code is 0 for success, -1 for a missing "00" prefix, -2 for an unsupported type and -3 for
 * unusable capture data.
 */
public class RemoteMatcher {
    private static final String TAG = "c";

    /**
     * Chooses the asset read for a type; type 1 and any unlisted type fall back to "tv", and
     * matchBytes always passes 0.
     */
    private String brandName(int type) {

        switch (type) {
            case 0:
                return "ac";
            case 2:
                return "iptv";
            case 3:
                return "tvbox";
            case 6:
                return "pjt";
            case 7:
                return "dvd";
            default:
                return "tv";
        }
    }

    /**
     * Returns the text between the first run of at least four 'f' and the next 'f' or the end of
     * the string, e.g. "00ffff12abf0" gives "12ab"; when there is no run it returns the marker
     * "01".
     */
    private String extractPayload(String remote) {
        Matcher matcher;
        matcher = Pattern.compile("f{4,}").matcher(remote);
        if (matcher.find()) {
            String group = matcher.group();
            int start = remote.indexOf(group) + group.length();
            int end = remote.indexOf("f", start);

            if (end == -1) end = remote.length();
            return remote.substring(start, end);
        }
        return "01";
    }

    /**
     * For each code, every row of the type-0 index table that contains it adds that row's brand
     * name, e.g. a code found in rows 2 and 5 yields one Brand holding brandNames[2] and
     * brandNames[5]; results keep the order in which codes first matched.
     */
    private ArrayList<Brand> collectBrands(ArrayList<Integer> codes) {
        ArrayList<Brand> results = new ArrayList<>();
        int[][] indexes = RemoteKeyMaps.codeSource.findIndexes(0, 0);
        String[] brandNames = BrandLists.brandNames(0);
        for (Integer code : codes) {
            for (int idx = 0; idx < indexes.length; idx++) {
                for (int b = 0; b < indexes[idx].length; b++) {
                    if (indexes[idx][b] == code) {
                        Brand c = new Brand(code);
                        if (results.contains(c)) c = results.get(results.indexOf(c));
                        else results.add(c);
                        if (idx < brandNames.length)
                            if (!c.brands.contains(brandNames[idx])) c.brands.add(brandNames[idx]);
                        // Only this row's scan stops; later rows are still checked for the same
                        // code.
                        break;
                    }
                }
            }
        }
        return results;
    }

    /**
     * Called once per asset line in file order; lastBrand and lastIdx carry the latest header, so
     * each record is credited to the header above it ("" and 0 before any header). A record
     * matches when it and the target agree on their common prefix, so an empty payload always
     * matches. Returns true on every path.
     */
    private boolean matchLine(
            BitUtils.MutableRef<String> lastBrand,
            BitUtils.Counter lastIdx,
            char[] targetChars,
            ArrayList<BrandLine> lines,
            String line
    ) {
        line = line.trim();
        // Header lines look like "// BrandX 3": the text between the first and last space is the
        // brand, and the trailing number is its row index.
        if (line.contains("//") && !line.contains("////")) {

            int end = line.lastIndexOf(" ");
            lastBrand.value = line.substring(line.indexOf(" ") + 1, end);
            lastIdx.value = Integer.parseInt(line.substring(end + 1));
        } else {
            String payload = extractPayload(line).toLowerCase();
            char[] lineBytes = payload.toCharArray();
            boolean match = true;
            // Lines with no 'f' run, and payloads that are literally "01", record nothing.
            if ("01".equals(payload)) return true;
            int min_len = Math.min(targetChars.length, lineBytes.length);
            for (int i = 0; i < min_len; i++) {
                if (Character.toLowerCase(targetChars[i]) != Character.toLowerCase(lineBytes[i])) {
                    match = false;
                    break;
                }
                match = true;
            }

            if (match) {
                lines.add(new BrandLine(lastBrand.value, lastIdx.value));
            }
        }
        return true;
    }

    private static boolean matchBlock(
            AtomicInteger durationEndIdx,
            char[] targetChars,
            HashSet foundSet,
            int secondaryStart,
            ArrayList<Candidate> candidates,
            HashSet secondaryFoundSet,
            HashSet matchFoundSet, String line
    ) {
        String trimmed = line.replaceAll(" ", "");
        if (trimmed.startsWith("{") && trimmed.endsWith("/")) {
            String duration = trimmed.toLowerCase();
            duration = duration.substring(
                    duration.indexOf("{") + 1,
                    duration.lastIndexOf("}")
            );
            // Contents shorter than 8, or shorter than the next-'f' position, are ignored, which
            // also keeps the index loops below inside chars.
            if (duration.length() < 8 || duration.length() < durationEndIdx.intValue())
                return true;
            char[] chars = duration.toCharArray();
            for (int i = 0; i < 8; i++) {
                if (Character.toLowerCase(targetChars[i]) != Character.toLowerCase(chars[i]))
                    return true;
            }
            int code = Integer.parseInt(trimmed.replaceAll(" ", "").substring(
                    trimmed.indexOf("/*") + 2,
                    trimmed.indexOf("*/")
            ));
            foundSet.add(code);
            int sInt = 0;

            int dInt = 0;
            // Sums the bytes between the 8-character header and the run start, two hex digits at a
            // time, for the target and the line alike.
            for (int i = 8; i < secondaryStart; i += 2) {
                sInt += Integer.parseInt(targetChars[i] + "" + targetChars[i + 1], 16);
                dInt += Integer.parseInt(chars[i] + "" + chars[i + 1], 16);
            }

            // E.g. sums of 200 and 230 give 0.15, which is within the limit; if the run starts at
            // or before index 8, both sums are 0 and the result is NaN, which also passes the
            // check below.
            double distance = (double) Math.abs(dInt - sInt) / sInt;

            candidates.add(new Candidate(code, distance));
            if (distance > 0.3) return true;

            secondaryFoundSet.add(code);
            int i = secondaryStart;
            // Covers everything from the run start up to the character before the next 'f', so the
            // run length and the segment after it must match exactly.
            for (; i < durationEndIdx.intValue() - 1; i++) {
                if (i >= chars.length) return true;

                if (Character.toLowerCase(targetChars[i]) != Character.toLowerCase(chars[i]))
                    return true;

                if (Character.toLowerCase(targetChars[i + 1]) != Character.toLowerCase(chars[i + 1]))
                    return true;
            }
            matchFoundSet.add(code);
        }
        return true;
    }

    public static byte[] preprocess(byte[] code) {
        return RleDecoder.expand(code);
    }

    /**
     * E.g. "0011223344ffff5566f0" has its run at 10 to 13: the header is "00112233", the byte sum
     * covers "44", and characters 10 to 17 must match exactly.
     */
    private MatchResult matchBytes(byte[] code) {

        byte[] preProcessed = preprocess(code);
        String source = HexUtil.toHex(preProcessed).toLowerCase();
        if (source.length() < 8)
            return new MatchResult(-3, new ArrayList<>());

        int startIdx;
        AtomicInteger durationEndIdx;
        AtomicInteger secondaryStart;
        char[] targetChars;

        Matcher matcher;
        matcher = Pattern.compile("f{4,}").matcher(source);

        if (!matcher.find()) return new MatchResult(-3, new ArrayList<>());

        String duration = matcher.group();

        startIdx = source.indexOf(duration);
        durationEndIdx = new AtomicInteger(startIdx + duration.length() - 1);

        // A run that reaches the last character leaves nothing after it to compare, so the capture
        // is rejected.
        if (durationEndIdx.intValue() >= source.length() - 1)
            return new MatchResult(-3, new ArrayList<>());

        durationEndIdx.incrementAndGet();
        secondaryStart = new AtomicInteger(source.indexOf("f", durationEndIdx.intValue()));
        if (secondaryStart.intValue() == -1) secondaryStart.set(source.length());
        targetChars = source.toCharArray();

        HashSet foundSet = new HashSet();
        HashSet secondaryFoundSet = new HashSet();
        HashSet matchFoundSet = new HashSet();
        ArrayList<Candidate> candidates = new ArrayList<>();
        HashSet<Integer> codes = new HashSet<>();


        FileUtils.readAssetLines(brandName(0), line -> matchBlock(secondaryStart, targetChars, foundSet, startIdx, candidates, secondaryFoundSet, matchFoundSet, line));

        ArrayList<Integer> codeList = new ArrayList<>();
        // Prefers exact matches, then close byte sums, then header-only matches; if all three sets
        // are empty the result is code 0 with no brands.
        if (matchFoundSet.isEmpty()) {
            if (secondaryFoundSet.isEmpty()) codes = foundSet;
            else codes = secondaryFoundSet;
        } else codes = matchFoundSet;

        codeList.addAll(codes);

        ArrayList<Brand> brands = collectBrands(codeList);

        return new MatchResult(0, brands);
    }

    public MatchResult match(int type, byte[] code) {
        if (!RemoteKeyMaps.KeyCodeMapper.isMainGroup(type)) {
            return new MatchResult(-2, new ArrayList<>());
        }

        // Only types 1 to 3 face the "00" prefix check below; AC captures skip it.
        if (type == 0) {
            return matchBytes(code);
        }

        byte[] preProcessed = preprocess(code);
        String source = HexUtil.toHex(preProcessed).toLowerCase();
        if (!source.startsWith("00")) {
            return new MatchResult(-1, new ArrayList<>());
        }
        if (!Pattern.compile("f{4,}").matcher(source).find()) {
            return new MatchResult(-3, new ArrayList<>());
        }
        String payload = extractPayload(source);

        char[] targetChars = payload.toCharArray();
        BitUtils.MutableRef<String> last = new BitUtils.MutableRef<>("");
        BitUtils.Counter idx = new BitUtils.Counter(0);
        ArrayList<BrandLine> found = new ArrayList<>();

        FileUtils.readAssetLines(brandName(type), line -> matchLine(
                last, idx, targetChars, found, line
        ));

        HashSet<Integer> codes = new HashSet<>();
        // Each matched header becomes a code, e.g. a brand at position 5 of brandNames with index
        // 3 gives indexes[5][3]; unknown brands and out-of-range rows or indexes are dropped, and
        // the HashSet removes duplicates.
        int[][] indexes = RemoteKeyMaps.codeSource.findIndexes(type, 0);
        List<String> brandNames = Arrays.asList(BrandLists.brandNames(type));
        for (BrandLine line : found) {
            int bn = brandNames.indexOf(line.brand);
            if (bn >= 0 && indexes.length > bn) {
                if (indexes[bn].length <= line.index) continue;
                codes.add(indexes[bn][line.index]);
            }
        }

        ArrayList<Brand> brands = new ArrayList<>();

        // Same reverse lookup as collectBrands, but against this type's table.
        for (Integer code0 : codes) {
            for (int idx0 = 0; idx0 < indexes.length; idx0++) {
                for (int b = 0; b < indexes[idx0].length; b++) {
                    if (indexes[idx0][b] == code0) {
                        Brand c = new Brand(code0);
                        if (brands.contains(c)) c = brands.get(brands.indexOf(c));
                        else brands.add(c);
                        if (idx0 < brandNames.size()) c.brands.add(brandNames.get(idx0));
                        break;
                    }
                }
            }
        }

        return new MatchResult(0, brands);
    }

    /**
     * results is an empty list for every failure code.
     */
    public static class MatchResult {
        public final int code;
        public final ArrayList<Brand> results;

        public MatchResult(int code, ArrayList<Brand> results) {
            this.code = code;
            this.results = results;
        }

        @Override
        public String toString() {
            return "{\"code\":" + code + ", \"results\":" + results + "}";
        }
    }

    public static class Brand {
        public final ArrayList<String> brands = new ArrayList<>();
        public final int index;

        public Brand(int index) {
            this.index = index;
        }

        /**
         * Equality and hashCode use only index, so the matching loops find the existing Brand for
         * a code and append names to it.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Brand brandIndex = (Brand) o;
            return index == brandIndex.index;
        }

        @Override
        public int hashCode() {
            return index;
        }

        @Override
        public String toString() {
            return "{\"brands\":\"" + brands + "\", \"index\":" + index + "}";
        }
    }

    /**
     * A matched record: the brand and row index taken from the header that precedes it in the
     * asset.
     */
    public static class BrandLine {
        public final String brand;
        public final int index;

        public BrandLine(String brand, int index) {
            this.brand = brand;
            this.index = index;
        }

        @Override
        public String toString() {
            return "Line{" +
                    "brand='" + brand + '\'' +
                    ", index=" + index +
                    '}';
        }
    }

    private static class Candidate {
        int index;
        double distance;

        public Candidate(int index, double distance) {
            this.index = index;
            this.distance = distance;
        }
    }
}

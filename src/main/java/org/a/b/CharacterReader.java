package org.a.b;

import java.util.Arrays;
import java.util.Locale;

/**
 * Reads characters off a string, keeping a current position and a mark.
 */
final class CharacterReader {
    private final char[] a;
    /**
     * Input length, fixed at construction.
     */
    private final int b_3;
    /**
     * d() can move this past b_3; every end check uses >=, so the reader still counts as finished.
     */
    private int c = 0;
    private int d = 0;
    /**
     * The length must stay a power of two, because slots are picked with hash & (length - 1).
     */
    private final String[] e = new String[512]; // holds reused strings, to lessen garbage

    CharacterReader(String input) {
        org.jsoup.helper.Validate.notNull(input);
        a = input.toCharArray();
        b_3 = a.length;
    }

    /**
     * Returns the current position.
     */
    int a() {
        return c;
    }

    /**
     * Returns the number of characters between the current position and the next instance of the input char
     *
     * @param target scan target
     * @return offset between current position and next instance of target. -1 if not found.
     */
    int a(char target) {
        // Gives the distance from the position, not an index. With position 2 and the target at
        // index 5, it returns 3.
        for (int i = c; i < b_3; i++)
            if (target == a[i])
                return i - c;
        return -1;
    }

    /**
     * Reads the next character without advancing the position.
     *
     * @return the next character, or {@code (char) -1} if the reader has reached its end
     */
    char c() {
        return c >= b_3 ? (char)-1 : a[c];
    }

    /**
     * Returns the number of characters between the current position and the next instance of the input sequence
     *
     * @param seq scan target
     * @return offset between current position and next instance of target. -1 if not found.
     */
    int a(CharSequence seq) {
        // seq must be non-empty; charAt(0) throws otherwise.
        final char startChar = seq.charAt(0);
        for (int offset = c; offset < b_3; offset++) {
            // scan to first instance of startChar:
            if (startChar != a[offset])
                while(++offset < b_3 && startChar != a[offset]);
            int i = offset + 1;
            // last is the exclusive end of a candidate match. With offset 4 and length 3, indexes
            // 5 and 6 are compared.
            final int last = i + seq.length()-1;
            // Skips candidates that would run past the end, and the case where the inner scan
            // found no start char.
            if (offset < b_3 && last <= b_3) {
                for (int j = 1; i < last && seq.charAt(j) == a[i]; i++, j++);
                if (i == last) // found full sequence
                    return offset - c;
            }
        }
        return -1;
    }

    /**
     * Tests if the next characters match the sequence. Case insensitive.
     * @param seq String to check for.
     * @return true if the next characters match.
     */
    boolean c(String seq) {
        int count = seq.length();
        // Returns false before reading past the end.
        if (count > b_3 - c)
            return false;

        for (int i = 0; i < count; i++) {
            char upScan = Character.toUpperCase(seq.charAt(i));
            char upTarget = Character.toUpperCase(a[c + i]);
            if (upScan != upTarget)
                return false;
        }
        return true;
    }

    /**
     * Read the next character by advancing the position.
     *
     * @return the next character and advance, or {@code (char) -1} if the reader has reached its end
     */
    char d() {
        // Advances even at the end.
        char val = c >= b_3 ? (char)-1 : a[c];
        c++;
        return val;
    }

    /**
     * Back up the reader by one step.
     */
    void e() {
        // Has no bounds check; only step back over a character already read.
        c--;
    }

    /**
     * Steps the reader forward by one.
     */
    void f() {
        c++;
    }

    /**
     * Tests if the next character is the given char.
     */
    boolean c(char target) {
        // The end check must come first so a[c] is never read out of range.
        return !b() && a[c] == target;
    }

    /**
     * Tests if any of the given chars is next.
     */
    boolean c(char... seq) {
        if (b())
            return false;

        char current = a[c];
        for (char target : seq) {
            if (target == current)
                return true;
        }
        return false;
    }

    /**
     * Tests if any of the given chars is next; the chars must be sorted.
     */
    boolean d(char[] seq) {
        // binarySearch needs seq sorted ascending; an unsorted array gives wrong answers.
        return !b() && Arrays.binarySearch(seq, a[c]) >= 0;
    }

    /**
     * Tests if the next character is a letter.
     */
    boolean p() {
        if (b())
            return false;
        char current = a[c];
        // ASCII letters also pass isLetter; the range tests only short-circuit it.
        return (current >= 'A' && current <= 'Z') || (current >= 'a' && current <= 'z') || Character.isLetter(current);
    }

    /**
     * Tests if the next character is an ASCII digit.
     */
    boolean q() {
        if (b())
            return false;
        char current = a[c];
        return (current >= '0' && current <= '9');
    }

    /**
     * If the input string is next, advance the position past it.
     */
    boolean d(String seq) {
        if (b(seq)) {
            c += seq.length();
            return true;
        }
        return false;
    }

    /**
     * If the input string is next, advance the position past it (ignoring case)
     */
    boolean e(String seq) {
        if (c(seq)) {
            c += seq.length();
            return true;
        }
        return false;
    }

    /**
     * Tests if the lower- or upper-case form of the sequence occurs anywhere after the current position.
     */
    boolean f(String seq) {
        // Matches only the all-lower or all-upper form, so "Abc" is not found for "abc".
        // Locale.ENGLISH fixes the case mapping whatever the default locale is.
        String loScan = seq.toLowerCase(Locale.ENGLISH);
        String hiScan = seq.toUpperCase(Locale.ENGLISH);
        return (a((CharSequence) loScan) > -1) || (a((CharSequence) hiScan) > -1);
    }

    /**
     * Tests if the next characters match the sequence.
     *
     * @param seq String to check for.
     * @return true if the next characters match.
     */
    boolean b(String seq) {
        int count = seq.length();
        if (count > b_3 - c)
            return false;

        for (int i = 0; i < count; i++) {
            if (seq.charAt(i) != a[c + i])
                return false;
        }
        return true;
    }

    /**
     * Mark the current position, so that a later call to {@link #h()} will return to that position.
     */
    void g() {
        // Only one mark is kept, starting at 0; marking again overwrites it.
        d = c;
    }

    /**
     * Return to the marked position.
     */
    void h() {
        c = d;
    }

    /**
     * Tests if all the characters have been read.
     *
     * @return true if all characters have been read.
     */
    boolean b() {
        return c >= b_3;
    }

    /**
     * Reads up to, but not including, the next instance of the given char, or to the end.
     */
    String b(char target) {
        int offset = a(target);
        if (offset != -1) {
            // Reads from the old position before advancing.
            String consumed = a(c, offset);
            c += offset;
            return consumed;
        } else {
            // If the target is absent, the rest of the input is consumed.
            return k();
        }
    }

    /**
     * Pulls a string off the queue, up to but exclusive of the match sequence, or to the queue running out.
     * @param seq String to end on (and not include in return, but leave on queue). <b>Case sensitive.</b>
     * @return The matched data consumed from queue.
     */
    String a(String seq) {
        int offset = a((CharSequence) seq);
        if (offset != -1) {
            String consumed = a(c, offset);
            c += offset;
            return consumed;
        } else {
            return k();
        }
    }

    /**
     * Reads until one of the given chars is next, or to the end. The matched char is not consumed.
     * @param seq chars to stop at
     * @return the characters read, or an empty string if none
     */
    String a(final char... seq) {
        final int start = c;
        // Holds the total length, not a remaining count.
        final int remaining = b_3;
        final char[] val = a;

        // Stops before the first char found in seq; an empty seq reads to the end.
        OUTER: while (c < remaining) {
            for (char target : seq) {
                if (val[c] == target)
                    break OUTER;
            }
            c++;
        }

        // Returns "" without touching the cache when nothing was read.
        return c > start ? a(start, c-start) : "";
    }

    /**
     * Like {@link #a(char...)}, but the given chars must be sorted.
     */
    String b(final char... sequence) {
        final int start = c;
        final int remaining = b_3;
        final char[] val = a;
        while (c < remaining && Arrays.binarySearch(sequence, val[c]) < 0)
            c++;
        return c > start ? a(start, c-start) : "";
    }

    /**
     * Reads a tag name: up to whitespace, '/', '>' or a null char, or to the end.
     * @return the characters read, or an empty string if none
     */
    String j() {
        final int start = c;
        final int remaining = b_3;
        final char[] val = a;

        while (c < remaining) {
            final char current = val[c];
            if (current == '\t' || current == '\n' || current == '\r' || current == '\f' || current == ' ' || current == '/' || current == '>' || current == '\0')
                break;
            c++;
        }
        return c > start ? a(start, c-start) : "";
    }

    /**
     * Pulls all characters off the queue up to the end.
     * @return the characters chewed from the queue.
     */
    String k() {
        String consumed = a(c, b_3 - c);
        c = b_3;
        return consumed;
    }

    /**
     * Reads a run of letters.
     */
    String l() {
        int start = c;
        while (c < b_3) {
            char current = a[c];
            if ((current >= 'A' && current <= 'Z') || (current >= 'a' && current <= 'z') || Character.isLetter(current))
                c++;
            else
                break;
        }
        // May return an empty string.
        return a(start, c - start);
    }

    /**
     * Reads a run of letters followed by a run of ASCII digits.
     */
    String m() {
        int start = c;
        while (c < b_3) {
            char current = a[c];
            if ((current >= 'A' && current <= 'Z') || (current >= 'a' && current <= 'z') || Character.isLetter(current))
                c++;
            else
                break;
        }
        // The letter run may be empty, so "12" alone is read too; "amp12;" gives "amp12".
        while (!b()) {
            char current = a[c];
            if (current >= '0' && current <= '9')
                c++;
            else
                break;
        }
        return a(start, c - start);
    }

    /**
     * Reads a run of hexadecimal digits.
     */
    String n() {
        int start = c;
        while (c < b_3) {
            char current = a[c];
            // No "0x" prefix is handled; "1aF;" gives "1aF".
            if ((current >= '0' && current <= '9') || (current >= 'A' && current <= 'F') || (current >= 'a' && current <= 'f'))
                c++;
            else
                break;
        }
        return a(start, c - start);
    }

    /**
     * Reads a run of ASCII digits.
     */
    String o() {
        int start = c;
        while (c < b_3) {
            char current = a[c];
            if (current >= '0' && current <= '9')
                c++;
            else
                break;
        }
        return a(start, c - start);
    }

    String i() {
        // &, <, null
        final int start = c;
        final int remaining = b_3;
        final char[] val = a;

        // Stops before '&', '<' or '\0', or at the end.
        while (c < remaining) {
            final char current = val[c];
            if (current == '&' || current == '<' || current == '\0')
                break;
            c++;
        }
        return c > start ? a(start, c-start) : "";
    }

    /**
     * Returns the queue's data as a string.
     * @return string of the unconsumed data that is buffered
     */
    @Override
    public String toString() {
        // Returns the unread remainder without moving the position.
        return new String(a, c, b_3 - c);
    }

    /**
     * Strings longer than 12 chars skip the cache. The hash matches String.hashCode: "ab" gives
     * 97*31+98 = 3105, and 3105 & 511 is slot 33. The mask also makes negative hashes
     * non-negative.
     */
    private String a(final int start, final int count) {
        final char[] val = a;
        final String[] cache = this.e;

        // limit (no cache):
        if (count > 12)
            return new String(val, start, count);
        //check for an entry in our cache first
        int i = start;
        int n = count;
        int hash = 0;
        while (n-- > 0)
            hash = val[i++] + hash * 31;
        final int index = hash & cache.length-1;
        String cached = cache[index];

        // One string per slot; a collision replaces the older entry, so the cache never holds more
        // than 512.
        if (cached == null) { // miss, add
            cached = new String(val, start, count);
            cache[index] = cached;
        } else { // hashcode hit, check equality
            // Equal slots do not mean equal text, so the chars are compared before the cached
            // string is reused.
            if (a(start, count, cached)) { // hit
                cached = cache[index];
            } else { // hashcode hit, string miss
                cached = new String(val, start, count);
                cache[index] = cached; // update the cache
            }
        }
        return cached;
    }

    boolean a(final int start, int count, final String cached) {
        // A length mismatch fails before any char is compared.
        if (count == cached.length()) {
            int i = start;
            int j = 0;
            final char[] val = a;
            while (count-- != 0) {
                if (val[i++] != cached.charAt(j++))
                    return false;
            }
            return true;
        }
        return false;
    }
}

/*
 * Scans a fixed char array. The match methods test what comes next without moving, and the consume
 * methods return a substring and move pos past it. mark and rewindToMark let a caller try a read
 * and then back out of it. Every returned substring goes through cacheString, which reuses short
 * strings from a hash-indexed table so that repeated short tokens do not each allocate. Only one
 * position and one mark are shared by all methods, so the reader serves one caller at a time, in
 * order.
 */
package org.a.b;

import java.util.Arrays;
import java.util.Locale;

import org.jsoup.helper.Validate;

/**
 * Reads characters off a string, keeping a current position and a mark.
 */
final class CharacterReader {
    /**
     * Copied from the string once, so every read indexes the array directly instead of calling
     * charAt.
     */
    private final char[] input;
    /**
     * Input length, fixed at construction.
     */
    private final int length;
    /**
     * consume() can move this past length; every end check uses >=, so the reader still counts as finished.
     */
    private int pos = 0;
    private int mark = 0;
    /**
     * This array's length must stay a power of two, because slots are picked with hash & (length - 1).
     */
    private final String[] stringCache = new String[512]; // holds reused strings, to lessen garbage

    CharacterReader(String input) {
        // A null input is rejected at construction instead of failing at the first read.
        Validate.notNull(input);
        this.input = input.toCharArray();
        length = this.input.length;
    }

    /**
     * Returns the current position.
     */
    int pos() {
        return pos;
    }

    /**
     * Returns the number of characters between the current position and the next instance of the input char
     *
     * @param target scan target
     * @return offset between current position and next instance of target. -1 if not found.
     */
    int nextIndexOf(char target) {
        // Gives the distance from the position, not an index. With position 2 and the target at
        // index 5, it returns 3.
        for (int i = pos; i < length; i++)
            if (target == input[i])
                return i - pos;
        // -1 also comes back when pos is already at or past the end, since the loop body never
        // runs.
        return -1;
    }

    /**
     * Reads the next character without advancing the position.
     *
     * @return the next character, or {@code (char) -1} if the reader has reached its end
     */
    char current() {
        // (char)-1 is the char value 0xFFFF, the same end value that consume returns.
        return pos >= length ? (char)-1 : input[pos];
    }

    /**
     * Returns the number of characters between the current position and the next instance of the input sequence
     *
     * @param seq scan target
     * @return offset between current position and next instance of target. -1 if not found.
     */
    int nextIndexOf(CharSequence seq) {
        // seq must be non-empty; charAt(0) throws otherwise.
        final char startChar = seq.charAt(0);
        for (int offset = pos; offset < length; offset++) {
            // scan to first instance of startChar:
            if (startChar != input[offset])
                while(++offset < length && startChar != input[offset]);
            // Example: input "xab", pos 0, seq "ab". The scan stops at offset 1, i and last become
            // 2 and 3, input[2] matches 'b', and the method returns 1.
            int i = offset + 1;
            // last is the exclusive end of a candidate match. With offset 4 and length 3, indexes
            // 5 and 6 are compared.
            final int last = i + seq.length()-1;
            // Skips candidates that would run past the end, and the case where the inner scan
            // found no start char.
            if (offset < length && last <= length) {
                // Starts at the second char, since input[offset] already equals startChar; it
                // stops at the first difference or at last.
                for (int j = 1; i < last && seq.charAt(j) == input[i]; i++, j++);
                if (i == last) // found full sequence
                    return offset - pos;
            }
        }
        // After a failed candidate, the outer loop moves on from offset + 1, so a match that
        // starts inside the failed one is still found.
        return -1;
    }

    /**
     * Tests if the next characters match the sequence. Case insensitive.
     * @param seq String to check for.
     * @return true if the next characters match.
     */
    boolean matchesIgnoreCase(String seq) {
        int count = seq.length();
        // Returns false before reading past the end.
        if (count > length - pos)
            return false;

        for (int i = 0; i < count; i++) {
            // Compared char by char after toUpperCase, so input "div" matches seq "DIV".
            char upScan = Character.toUpperCase(seq.charAt(i));
            char upTarget = Character.toUpperCase(input[pos + i]);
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
    char consume() {
        // Advances even at the end.
        char val = pos >= length ? (char)-1 : input[pos];
        pos++;
        return val;
    }

    /**
     * Back up the reader by one step.
     */
    void unconsume() {
        // Has no bounds check; only step back over a character already read.
        pos--;
    }

    /**
     * Steps the reader forward by one.
     */
    void advance() {
        // Moves one step with no end check, as consume does.
        pos++;
    }

    /**
     * Tests if the next character is the given char.
     */
    boolean matches(char target) {
        // The end check must come first so input[pos] is never read out of range.
        return !isEmpty() && input[pos] == target;
    }

    /**
     * Tests if any of the given chars is next.
     */
    boolean matchesAny(char... seq) {
        if (isEmpty())
            return false;

        char current = input[pos];
        // Plain linear search, so seq may be in any order, unlike matchesAnySorted.
        for (char target : seq) {
            if (target == current)
                return true;
        }
        return false;
    }

    /**
     * Tests if any of the given chars is next; the chars must be sorted.
     */
    boolean matchesAnySorted(char[] seq) {
        // binarySearch needs seq sorted ascending; an unsorted array gives wrong answers.
        return !isEmpty() && Arrays.binarySearch(seq, input[pos]) >= 0;
    }

    /**
     * Tests if the next character is a letter.
     */
    boolean matchesLetter() {
        if (isEmpty())
            return false;
        char current = input[pos];
        // ASCII letters also pass isLetter; the range tests only short-circuit it.
        return (current >= 'A' && current <= 'Z') || (current >= 'a' && current <= 'z') || Character.isLetter(current);
    }

    /**
     * Tests if the next character is an ASCII digit.
     */
    boolean matchesDigit() {
        if (isEmpty())
            return false;
        char current = input[pos];
        // Only '0' to '9' count, unlike matchesLetter, which also accepts Unicode letters.
        return (current >= '0' && current <= '9');
    }

    /**
     * If the input string is next, advance the position past it.
     */
    boolean matchConsume(String seq) {
        // pos moves only on a match, so a caller can try several sequences in turn.
        if (matches(seq)) {
            pos += seq.length();
            return true;
        }
        return false;
    }

    /**
     * If the input string is next, advance the position past it (ignoring case)
     */
    boolean matchConsumeIgnoreCase(String seq) {
        if (matchesIgnoreCase(seq)) {
            // Advances by seq's length, which equals the matched input length because the match
            // compared one char to one char.
            pos += seq.length();
            return true;
        }
        return false;
    }

    /**
     * Tests if the lower- or upper-case form of the sequence occurs anywhere after the current position.
     */
    boolean containsIgnoreCase(String seq) {
        // Matches only the all-lower or all-upper form, so "Abc" is not found for "abc".
        // Locale.ENGLISH fixes the case mapping whatever the default locale is.
        String loScan = seq.toLowerCase(Locale.ENGLISH);
        String hiScan = seq.toUpperCase(Locale.ENGLISH);
        return (nextIndexOf(loScan) > -1) || (nextIndexOf(hiScan) > -1);
    }

    /**
     * Tests if the next characters match the sequence.
     *
     * @param seq String to check for.
     * @return true if the next characters match.
     */
    boolean matches(String seq) {
        int count = seq.length();
        // A sequence longer than the unread rest fails at once. An empty seq matches whenever pos
        // has not passed length.
        if (count > length - pos)
            return false;

        for (int i = 0; i < count; i++) {
            if (seq.charAt(i) != input[pos + i])
                return false;
        }
        return true;
    }

    /**
     * Mark the current position, so that a later call to {@link #rewindToMark()} will return to that position.
     */
    void mark() {
        // Only one mark is kept, starting at 0; marking again overwrites it.
        mark = pos;
    }

    /**
     * Return to the marked position.
     */
    void rewindToMark() {
        // Everything consumed since the mark will be read again.
        pos = mark;
    }

    /**
     * Tests if all the characters have been read.
     *
     * @return true if all characters have been read.
     */
    boolean isEmpty() {
        return pos >= length;
    }

    /**
     * Reads up to, but not including, the next instance of the given char, or to the end.
     */
    String consumeTo(char target) {
        int offset = nextIndexOf(target);
        if (offset != -1) {
            // Reads from the old position before advancing.
            String consumed = cacheString(pos, offset);
            pos += offset;
            return consumed;
        } else {
            // If the target is absent, the rest of the input is consumed.
            return consumeToEnd();
        }
    }

    /**
     * Pulls a string off the queue, up to but exclusive of the match sequence, or to the queue running out.
     * @param seq String to end on (and not include in return, but leave on queue). <b>Case sensitive.</b>
     * @return The matched data consumed from queue.
     */
    String consumeTo(String seq) {
        // Works like the char form: with seq "-->" and input "ab-->", it returns "ab" and leaves
        // "-->" unread.
        int offset = nextIndexOf(seq);
        if (offset != -1) {
            String consumed = cacheString(pos, offset);
            pos += offset;
            return consumed;
        } else {
            return consumeToEnd();
        }
    }

    /**
     * Reads until one of the given chars is next, or to the end. The matched char is not consumed.
     * @param seq chars to stop at
     * @return the characters read, or an empty string if none
     */
    String consumeToAny(final char... seq) {
        final int start = pos;
        // Holds the total length, not a remaining count.
        final int remaining = length;
        final char[] val = input;

        // Stops before the first char found in seq; an empty seq reads to the end.
        OUTER: while (pos < remaining) {
            for (char target : seq) {
                if (val[pos] == target)
                    break OUTER;
            }
            pos++;
        }

        // Returns "" without touching the cache when nothing was read.
        return pos > start ? cacheString(start, pos-start) : "";
    }

    /**
     * Like {@link #consumeToAny(char...)}, but the given chars must be sorted.
     */
    String consumeToAnySorted(final char... sequence) {
        final int start = pos;
        final int remaining = length;
        final char[] val = input;
        // One binary search per char, so sequence must be sorted ascending. The stopping rule and
        // the result are as in consumeToAny.
        while (pos < remaining && Arrays.binarySearch(sequence, val[pos]) < 0)
            pos++;
        return pos > start ? cacheString(start, pos-start) : "";
    }

    /**
     * Reads a tag name: up to whitespace, '/', '>' or a null char, or to the end.
     * @return the characters read, or an empty string if none
     */
    String consumeTagName() {
        final int start = pos;
        final int remaining = length;
        final char[] val = input;

        while (pos < remaining) {
            final char current = val[pos];
            // Example: with "div class=x>" it reads "div" and stops before the space.
            if (current == '\t' || current == '\n' || current == '\r' || current == '\f' || current == ' ' || current == '/' || current == '>' || current == '\0')
                break;
            pos++;
        }
        return pos > start ? cacheString(start, pos-start) : "";
    }

    /**
     * Pulls all characters off the queue up to the end.
     * @return the characters chewed from the queue.
     */
    String consumeToEnd() {
        // Setting pos to length also pulls it back to the end if it had passed it.
        String consumed = cacheString(pos, length - pos);
        pos = length;
        return consumed;
    }

    /**
     * Reads a run of letters.
     */
    String consumeLetterSequence() {
        int start = pos;
        while (pos < length) {
            char current = input[pos];
            // Same letter test as matchesLetter; the ASCII ranges are checked before the Unicode
            // test.
            if ((current >= 'A' && current <= 'Z') || (current >= 'a' && current <= 'z') || Character.isLetter(current))
                pos++;
            else
                break;
        }
        // May return an empty string.
        return cacheString(start, pos - start);
    }

    /**
     * Reads a run of letters followed by a run of ASCII digits.
     */
    String consumeLetterThenDigitSequence() {
        int start = pos;
        while (pos < length) {
            char current = input[pos];
            if ((current >= 'A' && current <= 'Z') || (current >= 'a' && current <= 'z') || Character.isLetter(current))
                pos++;
            else
                break;
        }
        // The letter run may be empty, so "12" alone is read too; "amp12;" gives "amp12".
        while (!isEmpty()) {
            char current = input[pos];
            if (current >= '0' && current <= '9')
                pos++;
            else
                break;
        }
        return cacheString(start, pos - start);
    }

    /**
     * Reads a run of hexadecimal digits.
     */
    String consumeHexSequence() {
        int start = pos;
        while (pos < length) {
            char current = input[pos];
            // No "0x" prefix is handled; "1aF;" gives "1aF".
            if ((current >= '0' && current <= '9') || (current >= 'A' && current <= 'F') || (current >= 'a' && current <= 'f'))
                pos++;
            else
                break;
        }
        return cacheString(start, pos - start);
    }

    /**
     * Reads a run of ASCII digits.
     */
    String consumeDigitSequence() {
        int start = pos;
        while (pos < length) {
            char current = input[pos];
            if (current >= '0' && current <= '9')
                pos++;
            else
                break;
        }
        // When no digit is next, the count is 0 and the empty string comes from the cache path.
        return cacheString(start, pos - start);
    }

    /**
     * Reads a run of text and leaves the stopping char unread; an empty run returns "" without
     * using the cache.
     */
    String consumeData() {
        // &, <, null
        final int start = pos;
        final int remaining = length;
        final char[] val = input;

        // Stops before '&', '<' or '\0', or at the end.
        while (pos < remaining) {
            final char current = val[pos];
            if (current == '&' || current == '<' || current == '\0')
                break;
            pos++;
        }
        return pos > start ? cacheString(start, pos-start) : "";
    }

    /**
     * Returns the queue's data as a string.
     * @return string of the unconsumed data that is buffered
     */
    @Override
    public String toString() {
        // Returns the unread remainder without moving the position.
        return new String(input, pos, length - pos);
    }

    /**
     * Strings longer than 12 chars skip the cache. The hash matches String.hashCode: "ab" gives
     * 97*31+98 = 3105, and 3105 & 511 is slot 33. The mask also makes negative hashes
     * non-negative.
     */
    private String cacheString(final int start, final int count) {
        final char[] val = input;
        final String[] cache = this.stringCache;

        // limit (no cache):
        if (count > 12)
            return new String(val, start, count);
        //check for an entry in our cache first
        int i = start;
        int n = count;
        int hash = 0;
        // The hash is built over the array range itself, so a cache hit creates no new String.
        while (n-- > 0)
            hash = val[i++] + hash * 31;
        // Subtraction binds tighter than &, so this is hash & 511, keeping the low nine bits as
        // the slot.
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
            if (rangeEquals(start, count, cached)) { // hit
                cached = cache[index];
            } else { // hashcode hit, string miss
                cached = new String(val, start, count);
                cache[index] = cached; // update the cache
            }
        }
        return cached;
    }

    /**
     * Compares the input range with a cached string char by char and is used to confirm a hit in
     * cacheString.
     */
    boolean rangeEquals(final int start, int count, final String cached) {
        // A length mismatch fails before any char is compared.
        if (count == cached.length()) {
            int i = start;
            int j = 0;
            final char[] val = input;
            while (count-- != 0) {
                // Returns at the first differing char, so a mismatch early in the range costs
                // little.
                if (val[i++] != cached.charAt(j++))
                    return false;
            }
            return true;
        }
        return false;
    }
}

package com.melsanor.util;

import java.io.DataInput;
import java.io.IOException;

/**
 * Unsigned words of a fixed bit length, packed in ints (bit i of the array is bit i % 32 of int
 * i / 32, so a word's first bit is its lowest), with a stream cursor (a bit index) that readWords
 * fills from.
 */
public class BitArray {
    private int m_wordLength;
    private int m_wordCount;
    private int[] m_bits;
    private int m_cursor;

    /** An empty array, to be filled by restore. */
    public BitArray() {
        this(0, 0);
    }

    /** wordCount zero words of wordLength (1..32) bits. */
    public BitArray(int wordLength, int wordCount) {
        m_wordLength = wordLength;
        m_wordCount = wordCount;
        m_bits = new int[ints(wordCount)];
    }

    public BitArray(BitArray other) {
        m_wordLength = other.m_wordLength;
        m_wordCount = other.m_wordCount;
        // The bits are cloned, so later writes to either array leave the other unchanged.
        m_bits = other.m_bits.clone();
        m_cursor = other.m_cursor;
    }

    public int getWordLength() {
        return m_wordLength;
    }

    public int getWordCount() {
        return m_wordCount;
    }

    /** Word index; ArrayIndexOutOfBoundsException past the word count. */
    public int get(int index) {
        check(index);
        return getInt(index * m_wordLength, m_wordLength);
    }

    /** Sets word index to value (its low word length bits). */
    public void set(int value, int index) {
        check(index);
        putInt(index * m_wordLength, m_wordLength, value);
    }

    /** The n (1..32) bits from bit position pos on, as an unsigned number. */
    public int getInt(int pos, int n) {
        int i = pos >> 5;
        // Joins int i with the next int into 64 bits, so a word that crosses an int boundary is
        // read with one shift. Past the last int, the high half is zero.
        long pair = (m_bits[i] & 0xffffffffL) | (i + 1 < m_bits.length ? (long) m_bits[i + 1] << 32 : 0);
        // Example: pos 40 and n 8 give i = 1 and a shift of 8, which is bits 40..47.
        return (int) ((pair >>> (pos & 31)) & mask(n));
    }

    /** Makes room for at least n words; the words are kept. */
    public void reserveNumWord(int n) {
        if (n > m_wordCount) resize(n);
    }

    /** Sets the word count to n, dropping the words past it. */
    public void resizeNumWords(int n) {
        resize(n);
        // Bits past the new end in the last int are cleared, so a later grow reads zeros there.
        // Example: 3 words of 5 bits give tail 15, which keeps 0x7fff.
        int tail = n * m_wordLength & 31;
        if (tail != 0) m_bits[m_bits.length - 1] &= (1 << tail) - 1;
    }

    /** Moves the stream cursor to bit position pos (at most the end of the words). */
    public void setCurrentStreamIndex(int pos) {
        // The cursor may sit exactly at the end; the next readWords grows the array from there.
        if (pos < 0 || pos > m_wordCount * m_wordLength) throw new ArrayIndexOutOfBoundsException(pos);
        m_cursor = pos;
    }

    public void resetStream() {
        m_cursor = 0;
    }

    /** Reads n words, one int each in the stream, and stores them at the cursor, growing as needed. */
    public void readWords(DataInput in, int n) throws IOException {
        for (int k = 0; k < n; k++) {
            int end = m_cursor + m_wordLength;
            // The word count that holds every bit up to end, rounded up. Example: length 5, cursor
            // 0, end 5 gives 1 word.
            reserveNumWord((end + m_wordLength - 1) / m_wordLength);
            putInt(m_cursor, m_wordLength, in.readInt());
            m_cursor = end;
        }
    }

    /**
     * Replaces the content with the one in the stream: int word length, int word count, then the
     * bits as ints when packed, else one int per word.
     */
    public void restore(DataInput in, boolean packed) throws IOException {
        int length = in.readInt();
        int count = in.readInt();
        // Checked before allocating: getInt cannot return words longer than 32 bits, and a
        // negative count cannot size the array.
        if (length < 0 || length > 32 || count < 0) {
            throw new IOException("Invalid bit array " + count + " x " + length);
        }
        m_wordLength = length;
        m_wordCount = count;
        m_bits = new int[ints(count)];
        m_cursor = 0;
        if (packed) {
            for (int i = 0; i < m_bits.length; i++) m_bits[i] = in.readInt();
        } else {
            readWords(in, count);
        }
    }

    private void putInt(int pos, int n, int value) {
        int i = pos >> 5;
        int s = pos & 31;
        // mask(n) shifted by at most 31 still fits in 64 bits, so a word that spans two ints is
        // written in one step.
        long m = mask(n) << s;
        long pair = (m_bits[i] & 0xffffffffL) | (i + 1 < m_bits.length ? (long) m_bits[i + 1] << 32 : 0);
        pair = (pair & ~m) | (((long) value << s) & m);
        m_bits[i] = (int) pair;
        // The second int is written back only when it exists.
        if (i + 1 < m_bits.length) m_bits[i + 1] = (int) (pair >>> 32);
    }

    private void resize(int n) {
        int[] bits = new int[ints(n)];
        // Keeps the old ints that fit. Shrinking drops the rest, and growing pads with zeros.
        System.arraycopy(m_bits, 0, bits, 0, Math.min(bits.length, m_bits.length));
        m_bits = bits;
        m_wordCount = n;
    }

    private void check(int index) {
        if (index < 0 || index >= m_wordCount) throw new ArrayIndexOutOfBoundsException(index);
    }

    private int ints(int words) {
        // The long product keeps a large count from overflowing int. Rounds up to whole ints: 10
        // words of 5 bits make 50 bits, which is 2 ints.
        return (int) (((long) words * m_wordLength + 31) >> 5);
    }

    private static long mask(int n) {
        // An n of 32 or more gives all 32 bits.
        return n >= 32 ? 0xffffffffL : (1L << n) - 1;
    }
}

/*
 * Keeps a record's parameters as raw words without interpreting them. draw does nothing, so the
 * values are reached only through getWord and getWordCount.
 */
package com.melsanor.wmf;

import com.melsanor.io.ConvertedInputStream;

import java.io.IOException;

public class ParamRecord extends WmfRecord
{
    /**
     * Null until readRecord runs; getWord and getWordCount treat that as empty.
     */
    private short[] words;
    
    public ParamRecord(final RecordContext recordContext) {
        super(recordContext);
        this.words = null;
    }
    
    public void draw(final RecordVisitor recordVisitor) {
    }
    
    public void readRecord(final ConvertedInputStream convertedInputStream) throws IOException {
        // the record size includes the three header words
        final int count = this.getRecordSize() - 3;
        // A size smaller than the header would give a negative array length, so it is rejected
        // first; a record size of 5 yields two words.
        if (count < 0) {
            throw new IOException(new StringBuffer().append("Invalid record size ").append(this.getRecordSize()).toString());
        }
        this.words = new short[count];
        for (int i = 0; i < this.words.length; ++i) {
            this.words[i] = convertedInputStream.readShort();
        }
    }
    
    public short getWord(final int index) {
        short word = 0;
        // Any out-of-range index gives 0.
        if (this.words != null && index >= 0 && index < this.words.length) {
            word = this.words[index];
        }
        return word;
    }
    
    public int getWordCount() {
        if (this.words == null) {
            return 0;
        }
        return this.words.length;
    }
    
    public String toString() {
        final StringBuffer sb = new StringBuffer(super.toString());
        if (this.words != null) {
            // Records under 1024 words print every word; larger ones print a notice and then the
            // first 16 words.
            if (this.getRecordSize() < 1024) {
                for (int i = 0; i < this.words.length; ++i) {
                    // toHexString on a negative short prints the sign-extended int, so -1 shows as
                    // ffffffff.
                    sb.append(new StringBuffer().append("\n[").append(i).append("] = 0x").append(Integer.toHexString(this.words[i])).toString());
                }
            }
            else {
                sb.append("element too big to print\n");
                for (int j = 0; j < 16; ++j) {
                    sb.append(new StringBuffer().append("0x").append(Integer.toHexString(this.words[j])).append(" ").toString());
                }
            }
        }
        return new String(sb);
    }
}

/*
 * Holds the fields of a DNS RRSIG signature record and converts them between wire format and
 * presentation text. readRdata and writeRdata handle the fields in the same fixed order, so a
 * change to one must be mirrored in the other. rdataToString prints that order with timestamps
 * formatted in UTC and the signature in Base64. The Base64 text is spread over lines when the
 * multiline option is on.
 */
package com.fenvoza;

import java.util.Date;

public abstract class RrsigRecord extends ActionBase {

    public int typeCovered;
    public int algorithm;
    public int labels;
    public Date expiration;
    public Date inception;
    public int keyTag;
    public ActionResult signerName;
    public byte[] signature;

    /**
     * A long because it holds an unsigned 32-bit value that can exceed int's range.
     */
    public long originalTtl;

    @Override
    public void readRdata(WireReader in) throws NetworkException {
        this.typeCovered = in.readUnsignedShort();

        this.algorithm = in.readUnsignedByte();

        this.labels = in.readUnsignedByte();

        this.originalTtl = in.readUnsignedInt();

        // Wire times are unsigned seconds; multiplying by 1000L in long arithmetic gives
        // milliseconds without int overflow, e.g. 86400 becomes 86400000.
        this.expiration = new Date(1000L * in.readUnsignedInt());

        this.inception = new Date(1000L * in.readUnsignedInt());

        this.keyTag = in.readUnsignedShort();

        // The signer name must be parsed before the signature, because the signature takes every
        // byte still left.
        this.signerName = new ActionResult(in);

        // The signature carries no length on the wire; its size is whatever remains of the rdata.
        this.signature = in.readRemainingBytes();
    }

    @Override
    public void writeRdata(WireWriter out, NameCompressor c,
                              boolean canonical) {
        out.writeUnsignedShort(this.typeCovered);
        out.writeUnsignedByte(this.algorithm);
        out.writeUnsignedByte(this.labels);
        out.writeUnsignedInt(this.originalTtl);
        // Dividing by 1000 drops any sub-second part, so a Date set with milliseconds does not
        // survive a round trip exactly.
        out.writeUnsignedInt(this.expiration.getTime() / 1000);
        out.writeUnsignedInt(this.inception.getTime() / 1000);
        out.writeUnsignedShort(this.keyTag);
        // The compressor c is not passed on; the signer name is written with null in its place.
        this.signerName.writeTo(out, null, canonical);
        out.writeBytes(this.signature);
    }

    @Override
    public String rdataToString() {
        StringBuffer sb = new StringBuffer();

        sb.append(TypeMnemonics.toName(this.typeCovered));
        sb.append(" ");
        sb.append(this.algorithm);
        sb.append(" ");
        sb.append(this.labels);
        sb.append(" ");
        sb.append(this.originalTtl);
        sb.append(" ");

        // Multiline output opens a parenthesized group before the two timestamps.
        if (FormatOptions.isEnabled("multiline")) {
            sb.append("(\n\t");
        }

        sb.append(UtcTimestampFormatter.format(this.expiration));
        sb.append(" ");
        sb.append(UtcTimestampFormatter.format(this.inception));
        sb.append(" ");
        sb.append(this.keyTag);
        sb.append(" ");
        sb.append(this.signerName);

        String sig;
        // Multiline puts the signature on its own wrapped, tab-prefixed lines; otherwise it
        // follows a space as one Base64 string.
        if (FormatOptions.isEnabled("multiline")) {
            sb.append("\n");
            sig = Base64Text.encodeWrapped(this.signature, 64, "\t", true);
        } else {
            sb.append(" ");
            sig = Base64Text.encode(this.signature);
        }

        sb.append(sig);

        return sb.toString();
    }

    public int getTypeCovered() {
        return this.typeCovered;
    }
}

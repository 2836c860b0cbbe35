/*
 * Checks the project's copies of BouncyCastle pieces by running each with BouncyCastle on the same
 * input and comparing points or encoded bytes. Inputs are fixed: seeded Random values, named
 * curves and fixed ASN.1 items. der() is the single path that turns the copies' ASN.1 objects into
 * bytes for comparison.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Random;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.sec.SECNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9FieldID;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Test;

/** J29: the BouncyCastle copies (tau-adic multiplier, ASN.1 DER writers, cipher stream) give BouncyCastle's results. */
public class CryptoCopiesTest {
    @Test
    public void wTauNafMultiplierMatchesBouncyCastleOnKoblitzCurves() {
        // A fixed seed makes the scalars the same on every run.
        Random random = new Random(29);
        for (String name : new String[] {"sect163k1", "sect283k1"}) {
            X9ECParameters curve = SECNamedCurves.getByName(name);
            // One bit shorter than the group order, so k is below n.
            BigInteger k = new BigInteger(curve.getN().bitLength() - 1, random);
            ECPoint expected = curve.getG().multiply(k).normalize();
            assertEquals(name, expected, new WTauNafMultiplier().multiply(curve.getG(), k).normalize());
            // Multiplying by -k must give the negated point, which checks the copy's sign
            // handling.
            assertEquals(name, expected.negate(), new WTauNafMultiplier().multiply(curve.getG(), k.negate()).normalize());
        }
    }

    @Test
    public void derSetAndFieldIdEncodeAsBouncyCastle() throws Exception {
        // Both sets hold the same four items in the same order; DER sorts a SET's element
        // encodings, so the byte comparison also checks the copy orders them as BouncyCastle does.
        ItemList items = new ItemList();
        items.add(new Asn1Integer(300));
        items.add(DerNull.INSTANCE);
        items.add(CertiComOids.certicomOid10);
        items.add(new Asn1Integer(5));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(300));
        v.add(DERNull.INSTANCE);
        v.add(new ASN1ObjectIdentifier("1.3.132.0.10"));
        v.add(new ASN1Integer(5));
        assertArrayEquals(new DERSet(v).getEncoded(), der(new DerSet(items, true)));
        // The four-int form is a binary field with a pentanomial basis and the BigInteger form a
        // prime field, so both field types are encoded.
        assertArrayEquals(new X9FieldID(163, 3, 6, 7).getEncoded(), der(new DomainParameters(163, 3, 6, 7)));
        assertArrayEquals(new X9FieldID(BigInteger.valueOf(23)).getEncoded(), der(new DomainParameters(BigInteger.valueOf(23))));
    }

    @Test
    public void blockCipherOutputStreamEncryptsAsBouncyCastlesStream() throws Exception {
        // 37 bytes are two full 16-byte blocks plus 5, so the final block needs padding.
        byte[] plain = new byte[37];
        new Random(1).nextBytes(plain);
        ParametersWithIV key = new ParametersWithIV(new KeyParameter(new byte[16]), new byte[16]);
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        PaddedBufferedBlockCipher bc = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(AESEngine.newInstance()));
        bc.init(true, key);
        try (CipherOutputStream out = new CipherOutputStream(expected, bc)) {
            out.write(plain);
        }
        ByteArrayOutputStream actual = new ByteArrayOutputStream();
        PaddedBufferedBlockCipher mine = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(AESEngine.newInstance()));
        mine.init(true, key);
        try (BlockCipherOutputStream out = new BlockCipherOutputStream(actual, new BufferedCipher(mine))) {
            // Writes of 20, 1 and 16 bytes (37 in all) cross block boundaries and use the
            // single-byte write; closing the stream flushes the padded last block.
            out.write(plain, 0, 20);
            out.write(plain[20]);
            out.write(plain, 21, 16);
        }
        assertArrayEquals(expected.toByteArray(), actual.toByteArray());
    }

    /**
     * Encodes an item through the copy's ASN.1 output stream and returns the bytes written.
     */
    static byte[] der(Item item) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Asn1OutputStream(bytes).writeEncodable(item);
        return bytes.toByteArray();
    }
}

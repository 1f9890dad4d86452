/*
 * Decodes an already located Data Matrix bit matrix into a DecoderResult. decode reads the
 * codewords with MatrixParser, splits them into DataBlocks by Version, and passes each block
 * through correctErrors. It then interleaves the blocks' data codewords into one array and hands
 * that to DecodedBitStreamParser. Layout problems surface as FormatException and Reed-Solomon
 * failures as ChecksumException.
 */
package qr.decoder;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonDecoder;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

import decoding.BitMatrix;
import decoding.DecoderResult;

/**
 * <p>The main class which implements Data Matrix Code decoding -- as opposed to locating and extracting
 * the Data Matrix Code from an image.</p>
 *
 */
public final class QrDecoder {

    private final ReedSolomonDecoder rsDecoder;

    public QrDecoder() {
        // One decoder over GenericGF.m is reused for every block and every decode call.
        rsDecoder = new ReedSolomonDecoder(GenericGF.m);
    }

    private void correctErrors(byte[] codewordBytes, int numDataCodewords) throws ChecksumException {
        int numCodewords = codewordBytes.length;
        int[] codewordsInts = new int[numCodewords];
        for (int i = 0; i < numCodewords; i++) {
            // & 0xFF maps signed bytes to 0..255, so byte -1 becomes 255.
            codewordsInts[i] = codewordBytes[i] & 0xFF;
        }
        int numECCodewords = codewordBytes.length - numDataCodewords;
        try {
            // Any ReedSolomonException thrown by a is turned into a ChecksumException.
            rsDecoder.a(codewordsInts, numECCodewords);
        } catch (ReedSolomonException ignored) {
            throw ChecksumException.getChecksumInstance();
        }

        // Only the data codewords are copied back; the error-correction bytes in codewordBytes
        // stay as read.
        for (int i = 0; i < numDataCodewords; i++) {
            codewordBytes[i] = (byte) codewordsInts[i];
        }
    }

    public DecoderResult decode(BitMatrix bits) throws FormatException, ChecksumException {

        MatrixParser parser = new MatrixParser(bits);
        Version version = parser.getVersion();
        DataBlock[] dataBlocks = DataBlock.getDataBlocks(parser.readCodewords(), version);
        int dataBlocksCount = 0;
        for (DataBlock db : dataBlocks) {
            dataBlocksCount += db.getNumDataCodewords();
        }

        byte[] resultBytes = new byte[dataBlocksCount];
        int dataBlocksLength = dataBlocks.length;
        for (int j = 0; j < dataBlocksLength; j++) {
            DataBlock dataBlock = dataBlocks[j];
            byte[] codewordBytes = dataBlock.getCodewords();
            int numDataCodewords = dataBlock.getNumDataCodewords();
            correctErrors(codewordBytes, numDataCodewords);
            // Interleave the corrected data codewords of all blocks
            for (int i = 0; i < numDataCodewords; i++) {
                // Block j's i-th data codeword goes to index i*blocks+j. With 2 blocks, block 0
                // fills 0, 2, 4 and block 1 fills 1, 3, 5.
                resultBytes[i * dataBlocksLength + j] = codewordBytes[i];
            }
        }

        return DecodedBitStreamParser.decode(resultBytes);
    }
}

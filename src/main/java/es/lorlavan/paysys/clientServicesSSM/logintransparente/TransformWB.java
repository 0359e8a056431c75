/*
 * Reversible 128-bit block transform. The constructor splits a 48-byte key into a 16-byte mask and
 * sixteen 16-bit base indices. forward and reverse take a further 32-byte key that diversify XORs
 * into those indices; doOperation then zero-pads the data to whole 16-byte blocks and, for each
 * block, applies the mask, runs forwardPermutation or reversePermutation, and applies the mask
 * again. reverse undoes forward when given the same two keys, and it returns the padded length.
 */
package es.lorlavan.paysys.clientServicesSSM.logintransparente;

import java.util.ArrayList;

public class TransformWB {

	private byte[] iv = null;
	private int[] permsIndex = null;

	public TransformWB(byte[] key) throws Exception {
		if (key == null || key.length != 48) {
			throw new Exception("Invalid params");
		}

		this.iv = new byte[16];
		System.arraycopy(key, 0, iv, 0, 16);

		this.permsIndex = new int[16];
		for (int i = 0; i < 16; i++) {
			// Bytes 16 to 47 are read as 16 big-endian pairs, so each index lies in 0..65535;
			// bytes 0x01,0x02 give 258.
			permsIndex[i] = (byte2int(key[16 + i * 2]) << 8) + byte2int(key[16 + i * 2 + 1]);
		}
	}

	private int byte2int(byte b) {
		int val = (int)b;
		// Maps a signed byte to 0..255, so -1 becomes 255, which keeps the shifts and sums
		// unsigned.
		return (val < 0) ? (val + 256) : val;
	}

	private int[] diversify(byte[] key) {
		int[] permIndex = new int[16];
		for(int i= 0; i < 16; i++)
		{
			// The per-call key pairs its bytes the same way as the constructor does, and the XOR
			// result is reduced to a permutation number for one byte.
			permIndex[i] = (permsIndex[i] ^ ((byte2int(key[i*2]) << 8) + byte2int(key[i*2 + 1]))) % 40320; // NOTA (40320 = 8!)
		}
		return permIndex;
	}

	private byte[] doOperation(byte[] data, byte[] key, boolean forward) {

		// Rounds up to whole blocks: 20 bytes give 2 blocks and a 32-byte output, and empty data
		// gives an empty output.
		int nblocks = data.length % 16 == 0 ? data.length / 16 : (data.length / 16) + 1 ;
		byte[] datanew = data;
		if (nblocks*16 != data.length) {
			// Zero-pads a copy so the last block is full; the caller's array is left unchanged.
			datanew = new byte[nblocks*16];
			System.arraycopy(data, 0, datanew, 0, data.length);
		}
		byte[] output = new byte[nblocks*16];
		byte[] block = new byte[16];
		for (int i = 0; i < nblocks; i++) {
			System.arraycopy(datanew, i*16, block, 0, 16);
			// Every block is masked with the same 16 bytes before and after its permutation,
			// independently of the other blocks.
			xor(this.iv, block);
			if (forward) {
				forwardPermutation(key, block);
			} else {
				reversePermutation(key, block);
			}
			xor(this.iv, block);
			System.arraycopy(block, 0, output, i*16, 16);
		}
		return output;
	}

    /**
     * PERMUTACIÓN HACIA ADELANTE
     */
    private void forwardPermutation(byte[] key, byte[] data) {

        int[] permIndex = diversify(key);

        byte[] outbyte = new byte[16];
        // Output byte i gathers bit j*16+i for j = 0..7, that is bit i%8 of bytes i/8, i/8+2, up
        // to i/8+14, and then reorders those eight bits.
        for (int i = 0; i < 16; i++) {
            ArrayList<Integer> outbit = new ArrayList<Integer>();
            for (int j = 0; j < 8; j++) {
                outbit.add((getBit(data,j*16+i) ? 1 : 0));
            }
            outbyte[i] = permutate(permIndex[i], outbit);

        }
        System.arraycopy(outbyte, 0, data, 0, 16);
    }

    private boolean getBit(byte[] data, int i) {
        return ((data[i / 8] & (1 << (7 - (i % 8)))) != 0);
    }

    private byte permutate(int permIndex, ArrayList<Integer> outbit) {

        ArrayList<Integer> val = new ArrayList<Integer>();
        for (int i = 0; i < 8; i++) {
            val.add(i);
        }

        int aux = 0x00;
        int mod = 8;
        // Decodes permIndex as mixed-radix digits: at each step the remainder picks which unused
        // bit goes next, then the index is divided down. With permIndex 1, bit 1 is taken first,
        // followed by 0, 2, 3 and on to 7.
        while (val.size() > 0) {
            int index = permIndex % val.size();
            // Bits enter from the least significant end and are shifted up, so the first chosen
            // bit ends as the top bit.
            aux = (aux << 1) + outbit.get(val.get(index));
            val.remove(index);
            permIndex = permIndex / mod;
            mod--;
        }

        return (byte) aux;
    }

    /**
     * PERMUTACIÓN INVERSA (DEFORMACIÓN)
     */
    private void reversePermutation(byte[] key, byte[] data) {

        int[] permIndex = diversify(key);

        byte[] outbyte = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Uses the same ordering as permutate, reading from the top bit down, to put each bit
            // back at the position it was taken from.
            ArrayList<Integer> outbit = permutateInv(permIndex[i], data[i]);
            for (int j = 0; j < 8; j++) {
                // Scatters the bits back to positions j*16+i. Across all i and j each of the 128
                // bits is written exactly once, so the zeroed outbyte is fully rebuilt.
                setBit(outbyte, j*16+i, outbit.get(j) != 0);
            }
        }
        System.arraycopy(outbyte, 0, data, 0, 16);
    }

    /**
     * DEFORMACIÓN DEL BYTE
     */
    private ArrayList<Integer> permutateInv(int permIndex, byte outbyte) {
        // Only indices 0 to 7 are written; 8 to 15 stay 0, and reversePermutation reads just the
        // first eight.
        int[] outbit = new int[16];

        ArrayList<Integer> val = new ArrayList<Integer>();
        for (int i = 0; i < 8; i++) {
            val.add(i);
        }

        int mod = 8;
        int mask = 0x80;

        while (val.size() > 0) {
            int index = permIndex % val.size();
            boolean valBit = (outbyte & mask) != 0;
            outbit[val.get(index)] = (valBit ? 1 : 0);
            val.remove(index);
            permIndex = permIndex / mod;
            mod--;
            mask = mask >>> 1;
        }

        ArrayList<Integer> outList = new ArrayList<Integer>(16);
        for (int i = 0; i < 16; i++) {
            outList.add(outbit[i]);
        }
        return outList;
    }

    private void setBit(byte[] data, int i, boolean val) {
        // Bit 0 of a byte is its most significant bit, matching getBit.
        byte set = (byte) (1 << (7 - (i % 8)));
        int pos = i / 8;
        if (val) {
            data[pos] |= set;
        } else {
            data[pos] &= (~set);
        }
    }

    /**
     * XOR ENTRE ARRAYS DE BYTES
     */
    private void xor(byte[] op1, byte[] op2) {
        for (int i = 0; i < 16; i++) {
            op2[i] ^= op1[i];
        }
    }

	/**
	 * ENCRIPTACIÓN
	 */
	public byte[] forward(byte[] data, byte[] key) throws Exception {
		// data may be any length, including zero, but key must be exactly 32 bytes.
		if  ( data == null || key == null || key.length != 32) {
			throw new Exception("Invalid params");
		}
		return doOperation(data, key,true);
	}

	/**
	 * DESENCRIPTACIÓN
	 */
	public byte[] reverse(byte[] data, byte[] key) throws Exception {
		// The output length is a multiple of 16, so any zero padding added by forward is still
		// present.
		if  ( data == null || key == null || key.length != 32) {
			throw new Exception("Invalid params");
		}
		return doOperation(data, key,false);
	}
}

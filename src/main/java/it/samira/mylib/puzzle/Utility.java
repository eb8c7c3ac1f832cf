package it.samira.mylib.puzzle;

import java.util.Random;

/**
 * Mescola le tessere del puzzle.
 */
public class Utility {

	private static final Random random = new Random();

	/**
	 * Tessere di una griglia quadrata di count celle, riga per riga dall'alto: la tessera k
	 * (1..count-1) ha il suo posto nella cella k-1, 0 e' la cella vuota (in basso a destra). Se
	 * ordinato e' falso, la cella vuota viene spostata a caso fra le vicine, cosi' anche il
	 * livello a scorrimento resta risolvibile.
	 */
	public static byte[] getRandomArray(int count, boolean ordinato) {
		int side = (int) Math.round(Math.sqrt(count));
		byte[] data = new byte[count];
		for (int i = 0; i < count - 1; i++)
			data[i] = (byte) (i + 1);
		int empty = count - 1;
		while (!ordinato && empty == count - 1 && isOrdered(data)) {
			for (int n = 0; n < count * 20; n++) {
				int next;
				switch (random.nextInt(4)) {
				case 0: next = empty % side > 0 ? empty - 1 : empty; break;
				case 1: next = empty % side < side - 1 ? empty + 1 : empty; break;
				case 2: next = empty >= side ? empty - side : empty; break;
				default: next = empty < count - side ? empty + side : empty; break;
				}
				data[empty] = data[next];
				data[next] = 0;
				empty = next;
			}
		}
		return data;
	}

	private static boolean isOrdered(byte[] data) {
		for (int i = 0; i < data.length - 1; i++)
			if (data[i] != i + 1)
				return false;
		return true;
	}

	public static int[] byteArrayToIntArray(byte[] data) {
		int[] ret = new int[data.length];
		for (int i = 0; i < data.length; i++)
			ret[i] = data[i];
		return ret;
	}
}

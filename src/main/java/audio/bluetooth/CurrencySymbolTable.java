/*
 * Builds a static lookup from CurrencyCharacter constants to byte arrays, filled once when the
 * class is first loaded. Callers read it through the currencyTable field, and get returns null for
 * any constant that has no put here.
 */
package audio.bluetooth;

import java.util.Hashtable;

import audio.bluetooth.CardReaderListener.CurrencyCharacter;

final class CurrencySymbolTable {
  /**
   * Hashtable synchronizes each call and rejects null keys and values, so every entry needs a
   * non-null array; get hands back the stored instance, so changing a returned array changes what
   * later lookups see.
   */
  static final Hashtable<CurrencyCharacter, byte[]> currencyTable = new Hashtable<>();
  
  static {
    currencyTable.put(CurrencyCharacter.A, new byte[] {});
    currencyTable.put(CurrencyCharacter.B, new byte[] {});
    currencyTable.put(CurrencyCharacter.C, new byte[] {});
    currencyTable.put(CurrencyCharacter.D, new byte[] {});
    currencyTable.put(CurrencyCharacter.E, new byte[] {});
    currencyTable.put(CurrencyCharacter.F, new byte[] {});
    currencyTable.put(CurrencyCharacter.G, new byte[] {});
    currencyTable.put(CurrencyCharacter.H, new byte[] {});
    currencyTable.put(CurrencyCharacter.I, new byte[] {});
    currencyTable.put(CurrencyCharacter.J, new byte[] {});
    currencyTable.put(CurrencyCharacter.K, new byte[] {});
    currencyTable.put(CurrencyCharacter.L, new byte[] {});
    currencyTable.put(CurrencyCharacter.M, new byte[] {});
    currencyTable.put(CurrencyCharacter.N, new byte[] {});
    currencyTable.put(CurrencyCharacter.O, new byte[] {});
    currencyTable.put(CurrencyCharacter.P, new byte[] {});
    currencyTable.put(CurrencyCharacter.Q, new byte[] {});
    currencyTable.put(CurrencyCharacter.R, new byte[] {});
    currencyTable.put(CurrencyCharacter.S, new byte[] {});
    // Lowercase y and z sit between S and V as they stand; they are keys distinct from the
    // uppercase Y and Z below.
    currencyTable.put(CurrencyCharacter.y, new byte[] {});
    currencyTable.put(CurrencyCharacter.z, new byte[] {});
    currencyTable.put(CurrencyCharacter.V, new byte[] {});
    currencyTable.put(CurrencyCharacter.W, new byte[] {});
    currencyTable.put(CurrencyCharacter.X, new byte[] {});
    currencyTable.put(CurrencyCharacter.Y, new byte[] {});
    currencyTable.put(CurrencyCharacter.Z, new byte[] {});
    currencyTable.put(CurrencyCharacter.RUPEE, new byte[] {});
    currencyTable.put(CurrencyCharacter.YEN, new byte[] {});
    currencyTable.put(CurrencyCharacter.POUND, new byte[] {});
    currencyTable.put(CurrencyCharacter.EURO, new byte[] {});
    currencyTable.put(CurrencyCharacter.WON, new byte[] {});
    currencyTable.put(CurrencyCharacter.DIRHAM, new byte[] {});
    currencyTable.put(CurrencyCharacter.RIYAL, new byte[] {});
    currencyTable.put(CurrencyCharacter.RIYAL_2, new byte[] {});
    currencyTable.put(CurrencyCharacter.DOLLAR, new byte[] {});
    currencyTable.put(CurrencyCharacter.SPACE, new byte[] {});
    currencyTable.put(CurrencyCharacter.SLASH_AND_DOT, new byte[] {});
    currencyTable.put(CurrencyCharacter.DOT, new byte[] {});
    currencyTable.put(CurrencyCharacter.YUAN, new byte[] {});
    currencyTable.put(CurrencyCharacter.NEW_SHEKEL, new byte[] {});
  }
}

package unnamed;

import org.bouncycastle.crypto.engines.AESEngine;

/**
 * The block cipher of the billing code: AES (BouncyCastle), 16-byte blocks, 16-byte key.
 */
public final class DefaultBlockEngine extends AESEngine
{
}

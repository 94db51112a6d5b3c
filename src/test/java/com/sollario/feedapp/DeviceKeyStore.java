/*
 * Registers an in-memory security provider under the name "AndroidKeyStore", so code that asks for
 * that key store, or for an RSA key pair generator from it, works on the JVM. The Generator makes
 * real RSA pairs through the JDK and files each one under the alias from its parameter spec in the
 * static map sKeys. Every Store instance reads and deletes entries in that same map, and wraps
 * public keys in a minimal certificate. install must run before code looks up the provider, and it
 * drops keys left by earlier tests; uninstall only removes the provider and leaves the map as it
 * is.
 */
package com.sollario.feedapp;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The device's key store ("AndroidKeyStore"), which Robolectric lacks, as a software provider:
 * RSA key pairs made in it by alias, kept in memory for the test. Auth0's SecureCredentialsManager
 * encrypts the stored credentials with such a key.
 */
final class DeviceKeyStore extends Provider {
    /**
     * The provider name is also the key store type, so KeyStore.getInstance with this name
     * resolves to the Store service registered below.
     */
    private static final String NAME = "AndroidKeyStore";
    /**
     * Static and concurrent so that pairs made by one Generator are seen by every Store, even
     * though each getInstance call creates a new spi object.
     */
    private static final Map<String, KeyPair> sKeys = new ConcurrentHashMap<>();

    /**
     * Clearing comes first so no alias carries over between tests; the remove is needed because
     * Security.addProvider does nothing when a provider of that name is already installed.
     */
    static void install() {
        sKeys.clear();
        Security.removeProvider(NAME);
        Security.addProvider(new DeviceKeyStore());
    }

    static void uninstall() {
        Security.removeProvider(NAME);
    }

    private DeviceKeyStore() {
        super(NAME, "1.0", "software key store for tests");
        // newInstance is overridden, so each lookup builds the spi with a plain constructor call
        // instead of going through the class name given here.
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store();
            }
        });
        // Only the algorithm "RSA" is offered, so asking this provider for any other key pair
        // algorithm fails with NoSuchAlgorithmException.
        putService(new Service(this, "KeyPairGenerator", "RSA", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator();
            }
        });
    }

    /**
     * The encoding is just the key's own encoding, and getPublicKey returns the wrapped key, so
     * callers that take the public key from the entry's certificate get the generated one.
     */
    private static Certificate certificate(PublicKey key) {
        return new Certificate("X.509") {
            @Override
            public byte[] getEncoded() {
                return key.getEncoded();
            }

            @Override
            public void verify(PublicKey publicKey) {
            }

            @Override
            public void verify(PublicKey publicKey, String provider) {
            }

            @Override
            public String toString() {
                return "certificate of " + key;
            }

            @Override
            public PublicKey getPublicKey() {
                return key;
            }
        };
    }

    static final class Generator extends KeyPairGeneratorSpi {
        private String alias;
        /**
         * 2048 bits applies when neither initialize overload sets a size.
         */
        private int size = 2048;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            size = keysize;
        }

        /** Takes the alias and size of a KeyGenParameterSpec. */
        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // Reflection reads getKeystoreAlias and getKeySize, so any spec object with those
            // public methods is accepted; one without them raises IllegalArgumentException.
            try {
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override
        public KeyPair generateKeyPair() {
            try {
                // The JDK's SunRsaSign provider is named explicitly, so the lookup cannot resolve
                // back to this provider's own RSA generator.
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(size);
                KeyPair pair = generator.generateKeyPair();
                // Storing under the alias is what makes the pair visible to Store, and generating
                // again with the same alias replaces the earlier pair. A null alias makes this put
                // throw, which surfaces as IllegalStateException, so the spec form of initialize
                // must run first.
                sKeys.put(alias, pair);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = sKeys.get(alias);
            return pair != null ? pair.getPrivate() : null;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate != null ? new Certificate[]{certificate} : null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyPair pair = sKeys.get(alias);
            return pair != null ? certificate(pair.getPublic()) : null;
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            KeyPair pair = sKeys.get(alias);
            // Gives a PrivateKeyEntry with a one-certificate chain, or null when the alias is
            // unknown.
            return pair != null ? new KeyStore.PrivateKeyEntry(pair.getPrivate(), engineGetCertificateChain(alias)) : null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            // No creation time is kept, so each call answers the current time.
            return new Date();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            // Removal from the shared map affects every Store, so later lookups through any
            // KeyStore object return null.
            sKeys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            // The enumeration walks the live key set of a concurrent map, so it does not throw if
            // keys are added or removed while it is in use.
            return Collections.enumeration(sKeys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return sKeys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return sKeys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // Every alias present holds a key pair, so this answer matches engineContainsAlias,
            // and no alias is ever a certificate entry.
            return sKeys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(java.io.OutputStream stream, char[] password) {
            throw new UnsupportedOperationException();
        }

        /**
         * KeyStore requires load before use; there is nothing to read here because all state lives
         * in sKeys.
         */
        @Override
        public void engineLoad(java.io.InputStream stream, char[] password) {
        }
    }
}

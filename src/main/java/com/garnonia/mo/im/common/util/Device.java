/*
 * Supplies device identifiers. getDeviceId returns a random 32-character hex id, made on first use
 * and written to a private app file. Later runs read it back, and a static field caches it under
 * the class lock so every caller in the process gets the same value. getConsistentDeviceId instead
 * hashes the telephony device id through getSmallHash into a non-negative decimal number, which
 * depends only on that id but is short and can collide.
 */
package com.garnonia.mo.im.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * <p>在Android里没有标准的设备Id获取接口。不能依赖设备Id是持久不变的。这里提供了一种方案。</p>
 * <p>Compute devices and internet instance IDs.</p>
 */
public class Device
{
  /** The log tag. */
  private static final String LOG_TAG = Device.class.getSimpleName();

  /** The cached device id. */
  private static String sDeviceId = null;

  /**
   * This generates a persistent device id. It is generated once per
   * installation, stored in a private file and persists after
   * application restarts.
   *
   * @param context the context
   * @return the device id
   * @throws IOException Exception.
   */
  public static synchronized String getDeviceId(final Context context)
  throws IOException
  {
    // Only the first successful call in a process touches the file; later calls return the cached
    // string, and if generation throws nothing is cached, so the next call tries again.
    if (sDeviceId == null)
    {
      sDeviceId = getDeviceIdInternal(context);
    }
    return sDeviceId;
  }

  /**
   * Gets the device id internal.
   *
   * @param context the context
   * @return the device id
   * @throws IOException Exception
   */
  private static String getDeviceIdInternal(final Context context)
  throws IOException
  {
    if (context == null)
    {
      throw new IllegalStateException("getDeviceId requires a Context");
    }

    // getFileStreamPath points into the app's private files directory, and the id is stored as the
    // first line of this file.
    final File deviceFile = context.getFileStreamPath("deviceName2");
    String deviceId = null;
    if (deviceFile.exists())
    {
      if (deviceFile.canRead())
      {
        // get the persistent id
        BufferedReader fin = null;
        try
        {
          fin = new BufferedReader(new FileReader(deviceFile),
                                   128);
          deviceId = fin.readLine();
        }
        finally
        {
          if (fin != null)
          {
            fin.close();
          }
        }
        // readLine returns null for an empty file; that file is then deleted and a fresh id is
        // created below.
        if (deviceId != null)
        {
          return deviceId;
        }
        else if (!deviceFile.delete())
        {
          Log.e(LOG_TAG, "Can't delete null deviceName file; try overwrite.");
        }
      }
      else
      {
        Log.w(LOG_TAG, deviceFile.getAbsolutePath() + ": File exists, but can't read?  Trying to remove.");
        if (!deviceFile.delete())
        {
          Log.w(LOG_TAG, "Remove failed. Tring to overwrite.");
        }
      }
    }
    // we did not have a previously-set device id, create and store a new one.
    // Overwrite any possible previous file.
    BufferedWriter fout = null;
    try
    {
      // Opening the FileWriter creates or truncates the file before the id exists, so even a stale
      // file that could not be deleted is replaced; a write failure propagates as IOException.
      fout = new BufferedWriter (new FileWriter(deviceFile), 128);
      deviceId = createDeviceId(context);
      fout.write(deviceId);
    }
    finally
    {
      if (fout != null)
      {
        fout.close();
      }
    }
    return deviceId;
  }

  /**
   * Creates the device id.
   *
   * @param context the context
   * @return the string
   */
  private static String createDeviceId(final Context context)
  {
    // The context is not used; the id is purely random.
    final String deviceId = createUuid();
    return deviceId;
  }


  public static String createUuid()
  {
    // The 36-character UUID text has four hyphens, and removing them leaves 32 hex digits, e.g.
    // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
    final String uuid= UUID.randomUUID().toString().replaceAll("[-]", "");
    return uuid;
  }

  /**
   * Generates a small consistent hash using the IMEI of this device that is safe to share.
   */
  public static String getConsistentDeviceId(final Context context)
  {
    String consistentDeviceIdHash = null;
    String consistentDeviceId;

    // Every failure returns null: no telephony service, no device id, or any exception such as the
    // SecurityException thrown without phone-state permission. Callers must therefore handle null.
    try
    {
      final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm == null)
      {
        return null; // Couldn't get the TelephonyManager.
      }

      consistentDeviceId = tm.getDeviceId();
      if (consistentDeviceId == null)
      {
        return null; // No IMEI present.
      }
    }
    catch (final Exception e)
    {
      Log.d(LOG_TAG, "Error in TelephonyManager.getDeviceId(): " + e.getMessage());
      return null;
    }

    consistentDeviceIdHash = Device.getSmallHash(consistentDeviceId);

    return consistentDeviceIdHash;
  }

  /**
   * Hashes the string with SHA-1 and reduces the digest to a small
   * non-negative number.  This will not do for anything requiring
   * unique keys; it anonymizes the value rather than guaranteeing
   * uniqueness.
   *
   * If this should fail, for whatever reason, return null.
   *
   * @param str the str
   * @return the hash as a decimal string, or null
   */
  public static String getSmallHash(final String str)
  {
    MessageDigest sha1 = null;
    String hashStr = null;

    try
    {
      sha1 = MessageDigest.getInstance("SHA-1");
    }
    catch (final NoSuchAlgorithmException e1)
    {
      return hashStr;
    }

    // UTF-8 is fixed, so the same input gives the same hash on every device.
    sha1.update(str.getBytes(Charset.forName("UTF-8")));

    final int hashInt = getSmallHashFromSha1(sha1.digest());
    hashStr = Integer.toString(hashInt);

    return hashStr;
  }

  /**
   * return a small hash from SH1 bytes.
   * 0-127 is the only
   *          thing allowed for the MSB
   *
   * @param sha1 the SHA1.
   * @return int value
   */
  static int getSmallHashFromSha1(final byte[] sha1)
  {
    // Example: if the last digest byte is 0x5A, i is 10 and bytes 10 to 13 form the result; i is
    // at most 15, so i + 3 is at most 18 and always inside the 20-byte SHA-1 digest.
    final int i = sha1[19] & 0xf;  // offset taken from the low nibble of the last byte
    // Clearing the top bit keeps the result in 0 to 2147483647, so Integer.toString never produces
    // a minus sign.
    int res = (sha1[i] & 0x7f) << 24;              // 0-127 is the only thing allowed for the MSB
    res |= (sha1[i + 1] & 0xff) << 16;
    res |= (sha1[i + 2] & 0xff) << 8;
    res |= sha1[i + 3] & 0xff;  // conversion to int-32
    return res;
  }

}

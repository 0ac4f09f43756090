/*
 * Bitmap helpers for decoding, scaling, rotating and JPEG-encoding images. compressBitmap chains
 * readPictureDegree, a sampled decode and rotaingImageView so a photo comes out upright near the
 * requested size. getBitmapLimitSize repeatedly re-encodes a file at falling JPEG quality to
 * approach a byte limit. Every encode here produces JPEG, so any alpha channel is dropped.
 */
package com.garnonia.mo.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.android.displayingbitmaps.util.ImageResizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

public class BitmapUtils {

    public static Bitmap getCorrectBmp(byte[] dataBytes, int inSampleSize, Bitmap.Config config) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        opts.inPreferredConfig = config;

        opts.inSampleSize = inSampleSize;;
        // Reset before decoding so the single decodeByteArray call returns pixels; an inSampleSize
        // of 4, for instance, yields about a quarter of the width and height.
        opts.inJustDecodeBounds = false;
        Bitmap originalImage;
        originalImage = BitmapFactory.decodeByteArray(dataBytes, 0, dataBytes.length, opts);
        return originalImage;
    }

    public static Bitmap getScaleBitmap(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The filter flag smooths the scaled pixels; a scale of 0.5 on an 800x600 bitmap gives
        // 400x300.
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
        return dstbmp;
    }

    public static byte[] Bitmap2Bytes(Bitmap bm) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
        return baos.toByteArray();  
    }

    public static byte[] getBitmapLimitSize(String path,int limitSize){
        File picture = new File(path);
        byte[] bitmapByte = null;
        try {
            FileInputStream fis = new FileInputStream(picture);
            // Grows as chunks are appended, so the whole file sits in memory before any decoding.
            ByteArrayBuffer bab = new ByteArrayBuffer(0);  
            byte[] buffer = new byte[1024];
            while(true){
             if(fis.read(buffer,0,buffer.length)==-1){   
                 break;    
             }
             bab.append(buffer, 0, buffer.length); 
             buffer = new byte[1024];
            }
            fis.close();
            bitmapByte = bab.toByteArray();
            // recompress with decreasing quality until the size limit is met or the attempts run out
            int i = 2;
            while(true){
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte,0,bitmapByte.length);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100/(i+1), out);
                bitmapByte = out.toByteArray();
                int bitmapLength = bitmapByte.length;
                bitmap.recycle();
                // Stops once the output fits within limitSize bytes or after the quality-14 pass,
                // so the result can still exceed the limit.
                if(i>5||bitmapLength<=limitSize){
                    break;
                }
                i++;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        
        // Null if the file could not be opened or read.
        return bitmapByte;
    }
    
    public static byte[] compressBitmap(File file,int reqWidth,int reqHeight){
        Bitmap bitmap = null;
        byte[] bitmapByte = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Orientation is read from the file path before decoding, since the decoded bitmap
            // carries no EXIF data.
            int degree  = readPictureDegree(file.getAbsolutePath());
            bitmap = ImageResizer.decodeSampledBitmapFromDescriptor(fis.getFD(),reqWidth,reqHeight,null);
            bitmap = rotaingImageView(degree,bitmap);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            bitmapByte = out.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(fis!=null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when opening or decoding the file fails with an I/O error.
        return bitmapByte;
    }
    
    public static int readPictureDegree(String path) {
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // 读取图片中相机方向信息 
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL); 
              // Only the three pure rotations map to a degree; flipped or transposed orientations,
              // an absent tag and unreadable files all give 0.
              switch(ori) { 
              case ExifInterface.ORIENTATION_ROTATE_90: 
                  degree  = 90;
                  break; 
              case ExifInterface.ORIENTATION_ROTATE_180: 
                  degree  = 180;
                  break; 
              case ExifInterface.ORIENTATION_ROTATE_270: 
                  degree  = 270;
                  break; 
              } 
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
      }

    public static Bitmap rotaingImageView(int angle,Bitmap bitmap) {
        //旋转图片 动作 
        Matrix matrix = new Matrix();; 
        // A 90 or 270 degree turn swaps the dimensions, so 4000x3000 becomes 3000x4000.
        matrix.postRotate(angle); 
        // 创建新的图片 
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
        return resizedBitmap;
    }
}

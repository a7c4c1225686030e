/*
 * JNI glue of cn.calterel.qrcode.ZBar over Debian's zbar library: scans 8-bit grey (Y800) frames
 * and answers the text of the first code found, or null.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <zbar.h>

static jstring scan(JNIEnv *env, const unsigned char *pixels, int width, int height) {
    zbar_image_scanner_t *scanner = zbar_image_scanner_create();
    zbar_image_scanner_set_config(scanner, 0, ZBAR_CFG_ENABLE, 1);
    zbar_image_t *image = zbar_image_create();
    zbar_image_set_format(image, zbar_fourcc('Y', '8', '0', '0'));
    zbar_image_set_size(image, width, height);
    zbar_image_set_data(image, pixels, (unsigned long) width * height, NULL);

    jstring text = NULL;
    if (zbar_scan_image(scanner, image) > 0) {
        const zbar_symbol_t *symbol = zbar_image_first_symbol(image);
        text = (*env)->NewStringUTF(env, zbar_symbol_get_data(symbol));
    }
    zbar_image_destroy(image);
    zbar_image_scanner_destroy(scanner);
    return text;
}

JNIEXPORT jstring JNICALL Java_cn_calterel_qrcode_ZBar_decode(JNIEnv *env, jclass cls, jint width, jint height,
                                                               jbyteArray data) {
    if (width <= 0 || height <= 0 || (*env)->GetArrayLength(env, data) < width * height) {
        return NULL;
    }
    jbyte *pixels = (*env)->GetByteArrayElements(env, data, NULL);
    jstring text = scan(env, (const unsigned char *) pixels, width, height);
    (*env)->ReleaseByteArrayElements(env, data, pixels, JNI_ABORT);
    return text;
}

JNIEXPORT jstring JNICALL Java_cn_calterel_qrcode_ZBar_decodeCrop(JNIEnv *env, jclass cls, jint top, jint left,
                                                                   jbyteArray data, jint width, jint height,
                                                                   jint dataWidth, jint dataHeight) {
    if (top < 0 || left < 0 || width <= 0 || height <= 0 || left + width > dataWidth || top + height > dataHeight
            || (*env)->GetArrayLength(env, data) < dataWidth * dataHeight) {
        return NULL;
    }
    unsigned char *region = malloc((size_t) width * height);
    jbyte *pixels = (*env)->GetByteArrayElements(env, data, NULL);
    for (int y = 0; y < height; y++) {
        memcpy(region + (size_t) y * width, pixels + (size_t) (top + y) * dataWidth + left, width);
    }
    (*env)->ReleaseByteArrayElements(env, data, pixels, JNI_ABORT);
    jstring text = scan(env, region, width, height);
    free(region);
    return text;
}

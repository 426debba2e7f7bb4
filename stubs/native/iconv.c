/*
 * Stand-in for the native iconv library that CameraActivity loads for the ZBar scanner, written
 * for this project. The scanner stand-in (stubs/net/sourceforge/zbar) decodes in Java with ZXing
 * and converts no character sets natively, so the library only has to be there to be loaded.
 * build-res.sh compiles it into target/native, which the tests' java.library.path names.
 */
int iconv_stand_in;

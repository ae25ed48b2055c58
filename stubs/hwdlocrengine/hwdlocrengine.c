/*
 * Stand-in for the bank card recognition engine (native library hwdlocrengine): it reads the card
 * with Tesseract and answers in the engine's 168-byte result record.
 */
#include <ctype.h>
#include <iconv.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>
#include <leptonica/allheaders.h>
#include <tesseract/capi.h>

#define RECORD_LEN 168
#define MAX_LINES 64

typedef struct {
	int top;
	char *text;
} Line;

static int byTop(const void *a, const void *b)
{
	return ((const Line *)a)->top - ((const Line *)b)->top;
}

/* Writes UTF-8 text into a field as GBK, cut to the whole characters that fit. */
static void putGbk(char *field, size_t size, char *text)
{
	iconv_t cd = iconv_open("GBK", "UTF-8");
	size_t inLeft = strlen(text);
	iconv(cd, &text, &inLeft, &field, &size);
	iconv_close(cd);
}

/* Puts the digits of a line made only of digits and spaces into cardNo; 13 to 19 make a number. */
static int isCardNo(const char *text, char *cardNo)
{
	int n = 0;
	for (; *text; text++) {
		if (isdigit((unsigned char)*text)) {
			if (n == 19)
				return 0;
			cardNo[n++] = *text;
		} else if (*text != ' ')
			return 0;
	}
	cardNo[n] = 0;
	return n >= 13;
}

/* Finds the first MM/YY of a line. */
static int findDate(const char *text, int *month, int *year)
{
	const char *p = text;
	while ((p = strchr(p, '/')) != NULL) {
		if (p - text >= 2 && isdigit((unsigned char)p[-2]) && isdigit((unsigned char)p[-1])
				&& isdigit((unsigned char)p[1]) && isdigit((unsigned char)p[2])) {
			*month = (p[-2] - '0') * 10 + p[-1] - '0';
			*year = (p[1] - '0') * 10 + p[2] - '0';
			return 1;
		}
		p++;
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_dalravex_exocrengine_DALRAVEXEngine_BankCardRecognizeBuf(JNIEnv *env,
		jclass cls, jbyteArray pbyImg, jint dwImgSize, jbyteArray pbyResBuf, jint dwResLen,
		jintArray dwSizes)
{
	jbyte *img = (*env)->GetByteArrayElements(env, pbyImg, NULL);
	PIX *pix = pixReadMem((l_uint8 *)img, dwImgSize);
	Line lines[MAX_LINES];
	int n = 0, i, left = 0, top = 0, right = 0, bottom = 0, ret = -1;
	if (pix != NULL) {
		TessBaseAPI *api = TessBaseAPICreate();
		if (TessBaseAPIInit3(api, NULL, "eng") == 0) {
			TessBaseAPISetImage2(api, pix);
			TessBaseAPIRecognize(api, NULL);
			TessResultIterator *it = TessBaseAPIGetIterator(api);
			if (it != NULL) {
				do {
					int l, t, r, b;
					char *text = TessResultIteratorGetUTF8Text(it, RIL_TEXTLINE);
					if (text == NULL)
						continue;
					TessPageIteratorBoundingBox(TessResultIteratorGetPageIterator(it),
							RIL_TEXTLINE, &l, &t, &r, &b);
					if (n == 0 || l < left) left = l;
					if (n == 0 || t < top) top = t;
					if (n == 0 || r > right) right = r;
					if (n == 0 || b > bottom) bottom = b;
					lines[n].top = t;
					lines[n++].text = text;
				} while (n < MAX_LINES && TessResultIteratorNext(it, RIL_TEXTLINE));
				TessResultIteratorDelete(it);
			}
		}
		TessBaseAPIEnd(api);
		TessBaseAPIDelete(api);
	}
	qsort(lines, n, sizeof(Line), byTop);

	char record[RECORD_LEN] = {0}, cardNo[20] = "";
	int month = 0, year = 0, dated = 0, field = 0, m, y;
	/* bankName, cardName and cardType, in the order of the lines */
	size_t offsets[] = {8, 72, 104}, sizes[] = {64, 32, 32};
	for (i = 0; i < n; i++) {
		char *text = lines[i].text;
		size_t len = strlen(text);
		while (len > 0 && isspace((unsigned char)text[len - 1]))
			text[--len] = 0;
		if (cardNo[0] == 0 && isCardNo(text, cardNo))
			continue;
		if (findDate(text, &m, &y)) {
			if (!dated) {
				month = m;
				year = y;
				dated = 1;
			}
		} else if (len > 0 && field < 3) {
			putGbk(record + offsets[field], sizes[field], text);
			field++;
		}
	}
	if (cardNo[0] != 0 && dwResLen >= RECORD_LEN) {
		for (i = 0; i < 4; i++) {
			record[i] = (char)(month >> (8 * i));
			record[4 + i] = (char)(year >> (8 * i));
		}
		strncpy(record + 136, cardNo, 32);
		(*env)->SetByteArrayRegion(env, pbyResBuf, 0, RECORD_LEN, (jbyte *)record);
		ret = RECORD_LEN;

		/* the cropped card: the union of the text lines, as JPEG at the start of the image */
		BOX *box = boxCreate(left, top, right - left, bottom - top);
		PIX *crop = pixClipRectangle(pix, box, NULL);
		l_uint8 *jpeg = NULL;
		size_t jpegLen = 0;
		jint cropLen = 0;
		if (crop != NULL && pixWriteMemJpeg(&jpeg, &jpegLen, crop, 75, 0) == 0
				&& jpegLen <= (size_t)dwImgSize) {
			memcpy(img, jpeg, jpegLen);
			cropLen = (jint)jpegLen;
		}
		(*env)->SetIntArrayRegion(env, dwSizes, 0, 1, &cropLen);
		free(jpeg);
		pixDestroy(&crop);
		boxDestroy(&box);
	}
	for (i = 0; i < n; i++)
		TessDeleteText(lines[i].text);
	pixDestroy(&pix);
	(*env)->ReleaseByteArrayElements(env, pbyImg, img, 0);
	return ret;
}

/*
 * Runs one basic NLP analysis: execute sends the language code and text stored beforehand to the
 * text content provider through the executor's ContentResolver. It then rebuilds the provider's
 * nested parallel lists into Sentence objects holding Word objects, which hold Token objects. The
 * outcome, either the sentence list or a ResultException, is delivered through mSource, inherited
 * from TaskRunnable. Set the language and text before execute runs.
 */
package com.samsung.android.sdk.scs.ai.text.bnlp;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.samsung.android.sdk.scs.ai.text.TextServiceExecutor;
import com.samsung.android.sdk.scs.base.ResultException;
import com.samsung.android.sdk.scs.base.tasks.TaskRunnable;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class BasicNlpAnalyzerRunnable extends TaskRunnable<List<Sentence>> {

    /**
     * Source of the ContentResolver used in execute.
     */
    private TextServiceExecutor textServiceExecutor;
    private String language;
    private String text;

    public BasicNlpAnalyzerRunnable(@NonNull TextServiceExecutor textServiceExecutor) {
        super();
        this.textServiceExecutor = textServiceExecutor;
    }

    /**
     * Together with setText, this only stores a value that execute reads later, so both must be
     * called first or the bundle carries null under that key.
     */
    @SuppressWarnings("unused")
    public void setLanguageCode(String language) {
        this.language = language;
    }

    @SuppressWarnings("unused")
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getFeatureName() {
        return "FEATURE_TEXT_GET_BNLP";
    }

    @Override
    public void execute() {
        ContentResolver contentResolver = textServiceExecutor.getTextContentResolver();

        // Input keys are "language" and "string", filled from the fields as they stand when
        // execute starts.
        Bundle inputData = new Bundle();
        String language = this.language;
        inputData.putString("language", language);
        String string = this.text;
        inputData.putString("string", string);
        // ContentResolver.call blocks until the provider answers the getBasicNlp method; no
        // argument string is sent.
        Bundle bundle = contentResolver.call(Uri.parse("content://com.samsung.android.scs.ai.text"), "getBasicNlp", null, inputData);
        // No bundle at all means nothing came back, and the task fails with code 5.
        if (bundle == null) {
            Log.e("ScsApi@BasicNlpAnalyzerRunnable", "BasicNlpAnalyzer.analyze(). ContentResolver result is null!");
            mSource.setException(new ResultException(5, "ContentResolver result is null"));
            return;
        } else {
            int resultCode = bundle.getInt("resultCode");
            // Only resultCode 1 counts as success, and a missing key reads as 0, which fails too.
            // For example, 500 fails with ResultException(500), while 3 fails with code 2000 and
            // message "3".
            if (resultCode != 1) {
                Log.e("ScsApi@BasicNlpAnalyzerRunnable", "unexpected resultCode!!! resultCode: " + resultCode);
                if (resultCode == 500) {
                    mSource.setException(new ResultException(500));
                } else {
                    mSource.setException(new ResultException(2000, Integer.toString(resultCode)));
                }
                return;
            } else {
                // Sentence data arrives as flat lists indexed by sentence, and word data as one
                // list per sentence. Token data is nested per sentence and then per word, read
                // from serialized values cast to raw ArrayList.
                ArrayList sentenceRawTextList = bundle.getStringArrayList("sentenceRawTextList");
                ArrayList sentencePositionList = bundle.getIntegerArrayList("sentencePositionList");
                ArrayList wordRawTextAllSentenceList = (ArrayList) bundle.getSerializable("wordRawTextList");
                ArrayList wordPositionAllSentenceList = (ArrayList) bundle.getSerializable("wordPositionList");
                ArrayList tokenRawTextAllSentenceList = (ArrayList) bundle.getSerializable("tokenRawTextList");
                ArrayList tokenPositionAllSentenceList = (ArrayList) bundle.getSerializable("tokenPositionList");
                ArrayList tokenPosTagAllSentenceList = (ArrayList) bundle.getSerializable("tokenPosTagList");
                ArrayList tokenStemAllSentenceList = (ArrayList) bundle.getSerializable("tokenStemList");
                ArrayList tokenLemmaAllSentenceList = (ArrayList) bundle.getSerializable("tokenLemmaList");
                ArrayList tokenMpTagAllSentenceList = (ArrayList) bundle.getSerializable("tokenMpTagsList");
                // The result is built only when these ten lists are present; otherwise the task
                // fails with 2000.
                if (sentenceRawTextList != null && sentencePositionList != null && wordRawTextAllSentenceList != null &&
                        wordPositionAllSentenceList != null && tokenRawTextAllSentenceList != null &&
                        tokenPositionAllSentenceList != null && tokenPosTagAllSentenceList != null &&
                        tokenStemAllSentenceList != null && tokenLemmaAllSentenceList != null &&
                        tokenMpTagAllSentenceList != null) {
                    List<Sentence> result = new ArrayList<>();
                    // The sentence count comes from sentencePositionList, so every other
                    // sentence-level list must hold at least that many entries or get(i) throws.
                    for (int i = 0, sentenceListSize = sentencePositionList.size();
                         i < sentenceListSize; ++i) {
                        // Index i picks this sentence's slice of each nested list; the token
                        // slices are still one list per word.
                        ArrayList wordRawTextList = (ArrayList) wordRawTextAllSentenceList.get(i);
                        ArrayList wordPositionList = (ArrayList) wordPositionAllSentenceList.get(i);
                        ArrayList tokenRawTextAllWordList = (ArrayList) tokenRawTextAllSentenceList.get(i);
                        ArrayList tokenPositionAllWordList = (ArrayList) tokenPositionAllSentenceList.get(i);
                        ArrayList tokenPosTagAllWordList = (ArrayList) tokenPosTagAllSentenceList.get(i);
                        ArrayList tokenStemAllWordList = (ArrayList) tokenStemAllSentenceList.get(i);
                        ArrayList tokenLemmaAllWordList = (ArrayList) tokenLemmaAllSentenceList.get(i);
                        ArrayList tokenMpTagAllWordList = (ArrayList) tokenMpTagAllSentenceList.get(i);

                        List<Word> words = new ArrayList<>();
                        // The word count comes from wordPositionList. For example, sentence 0,
                        // word 1, token 2 is read at
                        // tokenRawTextAllSentenceList.get(0).get(1).get(2).
                        for (int j = 0, wordListSize = wordPositionList.size(); j < wordListSize; ++j) {
                            ArrayList tokenRawTextList = (ArrayList) tokenRawTextAllWordList.get(j);
                            ArrayList tokenPositionList = (ArrayList) tokenPositionAllWordList.get(j);
                            ArrayList tokenPosTags = (ArrayList) tokenPosTagAllWordList.get(j);
                            ArrayList tokenStems = (ArrayList) tokenStemAllWordList.get(j);
                            ArrayList tokenLemmas = (ArrayList) tokenLemmaAllWordList.get(j);
                            ArrayList tokenMpTags = (ArrayList) tokenMpTagAllWordList.get(j);
                            List<Token> tokens = new ArrayList<>();
                            // The token count comes from tokenPositionList, and the five other
                            // token lists are read at the same index k, so all six must stay
                            // aligned.
                            for (int k = 0, tokenListSize = tokenPositionList.size(); k < tokenListSize; ++k) {
                                // Arguments go in the order raw text, position, PosTag, stem,
                                // lemma and MpTag entry; the position cast expects Integer
                                // elements.
                                tokens.add(new Token((String) tokenRawTextList.get(k),
                                        (Integer) tokenPositionList.get(k),
                                        (String) tokenPosTags.get(k),
                                        (String) tokenStems.get(k),
                                        (String) tokenLemmas.get(k),
                                        (String) tokenMpTags.get(k)));
                            }
                            // A Word is built only after its tokens are collected, so it receives
                            // its complete token list.
                            words.add(new Word((String) wordRawTextList.get(j),
                                    (Integer) wordPositionList.get(j),
                                    tokens));
                        }

                        // Sentences are appended in provider order, so result index i matches the
                        // provider's sentence index i.
                        result.add(new Sentence((String) sentenceRawTextList.get(i),
                                (Integer) sentencePositionList.get(i), words));
                    }
                    // An empty sentencePositionList yields an empty list here rather than an
                    // error.
                    mSource.setResult(result);
                    return;
                } else {
                    Log.e("ScsApi@BasicNlpAnalyzerRunnable", "null!! sentenceRawTextList: " + sentenceRawTextList + ", sentencePositionList: " + sentencePositionList + ", wordRawTextList: " + wordRawTextAllSentenceList + ", wordPositionList: " + wordPositionAllSentenceList + ", tokenRawTextList: " + tokenRawTextAllSentenceList + ", tokenPositionList: " + tokenPositionAllSentenceList + ", tokenPosTagList: " + tokenPosTagAllSentenceList);
                    // A single missing list fails the whole analysis with code 2000, and no
                    // partial result is delivered.
                    mSource.setException(new ResultException(2000, "bundle content is null"));
                }
            }
        }
    }
}

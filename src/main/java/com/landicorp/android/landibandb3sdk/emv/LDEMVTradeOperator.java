/*
 * Drives a card payment through the band's EMV kernel on a background thread, pausing at each
 * kernel step that needs the app. The app-facing listeners put answers on a blocking queue;
 * trade() waits on it, turns each answer into the next kernel call, and ends by calling
 * onEMVSuccess or onEMVFailed once. The AID, amount, type and flow listener must be set before
 * start(). interrupt() both sets a flag and wakes a waiting take with a marker object.
 */
package com.landicorp.android.landibandb3sdk.emv;

import android.os.Bundle;

import com.landicorp.android.landibandb3sdk.CompleteCardholderAuthenticationListener;
import com.landicorp.android.landibandb3sdk.CompleteOnlineAuthenticationListener;
import com.landicorp.android.landibandb3sdk.CompleteSelectApplicationListener;
import com.landicorp.android.landibandb3sdk.emv.bean.LDCandidateAID;
import com.landicorp.android.landibandb3sdk.emv.bean.LDCardHolderAuthenticationData;
import com.landicorp.android.landibandb3sdk.emv.bean.LDIssueData;
import com.landicorp.android.landibandb3sdk.emv.interfaces.LDEMVFlowListener;
import com.landicorp.android.landibandb3sdk.services.EMVTradeInterface;
import com.landicorp.band.EmvTradeApi;
import com.landicorp.util.BERTLV;
import com.landicorp.util.ByteUtils;
import com.landicorp.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs a card payment through the band's EMV kernel on a thread of its own. The kernel is started
 * with the transaction time and amount (time stamp: yyMMddHHmmss then the amount in cents, 6 BCD
 * bytes each) and answers each step with a code: 0 done, 1 choose an application (output: the
 * candidate AIDs, each [length][AID]), 2 verify the cardholder (output TLVs 5A, 5F34, 57, 5F24,
 * 5F2A and 9F34, whose first byte 01 asks for a PIN, 1E for a credential, else none), 3 go online
 * (output: field 55); a negative code fails the payment. After the app answered a step the kernel
 * is continued; an online answer is handed in as second issuance first.
 */
public class LDEMVTradeOperator {

    /**
     * Marker queued by interrupt() and returned by await() on thread interruption; it matches no
     * answer type, so the step it wakes falls through to the interrupted check.
     */
    private static final Object STOPPED = new Object();

    private final EMVTradeInterface tradeInterface;
    /**
     * Hands answers from the app's thread to the trade thread; the queue is unbounded, so offer
     * never blocks.
     */
    private final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
    private String aid;
    private String amount;
    private int transType;
    private LDEMVFlowListener listener;
    /**
     * Volatile because interrupt() writes it from the app's thread while the trade thread reads
     * it.
     */
    private volatile boolean interrupted;

    private final CompleteSelectApplicationListener selectListener = new CompleteSelectApplicationListener() {
        @Override
        public void onCompleteSelectionApplication(LDCandidateAID candidateAID) {
            // trade() looks the chosen AID up by its bytes among the candidates it offered.
            answers.offer(candidateAID);
        }
    };

    private final CompleteCardholderAuthenticationListener cardholderListener = new CompleteCardholderAuthenticationListener() {
        @Override
        public void onCompleteCardholderAuthentication() {
            // Only the arrival matters; the value is never inspected.
            answers.offer(Boolean.TRUE);
        }
    };

    private final CompleteOnlineAuthenticationListener onlineListener = new CompleteOnlineAuthenticationListener() {
        @Override
        public void onCompleteOnlineAuthentication(LDIssueData issueData) {
            // offer rejects null with NullPointerException, so a null answer never reaches the
            // trade thread.
            answers.offer(issueData);
        }
    };

    public LDEMVTradeOperator(EMVTradeInterface tradeInterface) {
        this.tradeInterface = tradeInterface;
    }

    public void setAID(String aid) {
        this.aid = aid;
    }

    /**
     * The amount in yuan, e.g. "12.34".
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public void setEMVFlowListener(LDEMVFlowListener listener) {
        this.listener = listener;
    }

    public CompleteSelectApplicationListener getComplteSelectApplicationListener() {
        return selectListener;
    }

    public CompleteOnlineAuthenticationListener getCompleteOnlineAuthenticationListener() {
        return onlineListener;
    }

    public void start() {
        // The flag and queue are reset so an answer or marker left from an earlier payment is not
        // taken for this one.
        interrupted = false;
        answers.clear();
        // trade() runs on a new thread named EMVTrade and start() returns at once; every
        // flow-listener callback of the payment comes on that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                trade();
            }
        }, "EMVTrade").start();
    }

    /**
     * Stops the payment; it ends with onEMVFailed(-2).
     */
    public void interrupt() {
        // Flag first, then the marker: a trade thread blocked in await() wakes and sees the flag,
        // and one busy in a kernel call sees it at the next check.
        interrupted = true;
        answers.offer(STOPPED);
    }

    private int kernel(int operation, byte[] data, ByteArrayOutputStream output) {
        // Every kernel call uses the fixed 0x80 and 0 arguments; the returned code drives the
        // flow.
        return tradeInterface.transmitWithParams(0x80, operation, data, 0, output);
    }

    private void trade() {
        // Resets the kernel and registers the one AID; any nonzero code ends the payment with -1
        // before any step.
        if (kernel(EmvTradeApi.INIT, new byte[0], new ByteArrayOutputStream()) != 0
                || kernel(EmvTradeApi.ADD_AID, ByteUtils.hexString2ByteArray(aid), new ByteArrayOutputStream()) != 0) {
            listener.onEMVFailed(-1, "kernel not ready");
            return;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The 24-byte start block holds three ints (0, transType, 0), then the time stamp and
        // amount as 6 BCD bytes each from 12-digit strings, e.g. "12.34" becomes 1234 cents,
        // "000000001234", bytes 00 00 00 00 12 34.
        byte[] params = ByteBuffer.allocate(24).putInt(0).putInt(transType).putInt(0)
                .put(ByteUtils.hexString2ByteArray(new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(new Date())))
                .put(ByteUtils.hexString2ByteArray(String.format(Locale.US, "%012d", cents(amount)))).array();
        int code = kernel(EmvTradeApi.START_TRADE, params, output);
        // Each pass handles the step the last kernel call reported using its output, then
        // continues the kernel; id stays 0 unless an application was chosen.
        while (!interrupted) {
            byte[] result = output.toByteArray();
            // A fresh buffer for the next call, so one step's output is not appended to the next.
            output = new ByteArrayOutputStream();
            int id = 0;
            switch (code) {
                case 0: {
                    Bundle bundle = new Bundle();
                    // The kernel's final output goes to the app as one hex string under "result".
                    bundle.putString("result", ByteUtils.byteArray2HexString(result));
                    listener.onEMVSuccess(bundle);
                    return;
                }
                case 1: {
                    List<LDCandidateAID> candidates = candidates(result);
                    listener.onRequestSelectApplication(candidates, selectListener);
                    Object answer = await();
                    // A marker wake-up leaves id at 0, and the interrupted check below then stops
                    // the loop.
                    if (!(answer instanceof LDCandidateAID)) {
                        break;
                    }
                    id = indexOf(candidates, (LDCandidateAID) answer);
                    break;
                }
                case 2:
                    listener.onRequestCardholderAuthentication(cardholderData(result), cardholderListener);
                    // The answer is not inspected; a marker is caught by the interrupted check.
                    await();
                    break;
                case 3: {
                    listener.onRequestOnlineAuthentication(result, onlineListener);
                    Object answer = await();
                    if (!(answer instanceof LDIssueData)) {
                        break;
                    }
                    // The issuer data goes in before the kernel is continued; only a negative code
                    // fails here, and otherwise the code is overwritten by the continue call.
                    code = kernel(EmvTradeApi.SECOND_ISSUANCE, ((LDIssueData) answer).getIssueData(), new ByteArrayOutputStream());
                    if (code < 0) {
                        listener.onEMVFailed(code, "second issuance failed");
                        return;
                    }
                    break;
                }
                default:
                    // Negative codes and any other unknown code end the payment with that code.
                    listener.onEMVFailed(code, "kernel error");
                    return;
            }
            // Checked again so an interrupt that arrives while the app is answering stops before
            // the kernel is continued.
            if (interrupted) {
                break;
            }
            // The chosen index goes as a 4-byte big-endian int, e.g. the second candidate gives 00
            // 00 00 01.
            code = kernel(EmvTradeApi.CONTINUE_TRADE, ByteBuffer.allocate(4).putInt(id).array(), output);
        }
        // Reached only through an interrupt, including one that lands during START_TRADE: the
        // kernel is stopped, its code ignored, and the app gets -2.
        kernel(EmvTradeApi.STOP, new byte[0], new ByteArrayOutputStream());
        listener.onEMVFailed(-2, "interrupted");
    }

    private Object await() {
        try {
            return answers.take();
        } catch (InterruptedException e) {
            // Interruption of the trade thread itself is treated like interrupt().
            interrupted = true;
            return STOPPED;
        }
    }

    private static long cents(String amount) {
        // Null or empty counts as 0, and rounding after the multiply keeps 0.29 at 29 instead of
        // truncating 28.999999999999996 to 28; text that isn't a number throws
        // NumberFormatException on the trade thread.
        return Math.round(Double.parseDouble(amount == null || amount.isEmpty() ? "0" : amount) * 100);
    }

    private static List<LDCandidateAID> candidates(byte[] output) {
        List<LDCandidateAID> candidates = new ArrayList<LDCandidateAID>();
        int p = 0;
        while (p < output.length) {
            // Each entry is an unsigned length byte then that many AID bytes, so 02 AA BB 01 CC
            // gives AIDs AA BB and CC; a length running past the end stops parsing and that entry
            // is dropped.
            int length = output[p++] & 0xFF;
            if (p + length > output.length) {
                break;
            }
            LDCandidateAID candidate = new LDCandidateAID();
            candidate.setAID(Arrays.copyOfRange(output, p, p + length));
            candidates.add(candidate);
            p += length;
        }
        return candidates;
    }

    private static int indexOf(List<LDCandidateAID> candidates, LDCandidateAID chosen) {
        for (int i = 0; i < candidates.size(); i++) {
            if (Arrays.equals(candidates.get(i).getAID(), chosen.getAID())) {
                return i;
            }
        }
        // A choice not among the candidates falls back to index 0, the first one.
        return 0;
    }

    private static LDCardHolderAuthenticationData cardholderData(byte[] output) {
        Map<String, BERTLV> tlv = TlvUtils.parseTLV(output);
        if (tlv == null) {
            // Output that fails to parse still yields data, with no verification method and all
            // fields null.
            return new LDCardHolderAuthenticationData(LDCardHolderAuthenticationData.AuthMethod.LD_CARDHOLDER_AUTH_METHOD_NO_AUTH,
                    null, null, null, null, null);
        }
        BERTLV cvm = tlv.get("9F34");
        // Only the low six bits of the first 9F34 byte count, so 0x41 and 0x01 both ask for a PIN;
        // a missing or empty tag means no verification.
        int method = cvm == null || cvm.getTLVLength() == 0 ? 0 : cvm.getValue()[0] & 0x3F;
        LDCardHolderAuthenticationData.AuthMethod authMethod = method == 0x01
                ? LDCardHolderAuthenticationData.AuthMethod.LD_CARDHOLDER_AUTH_METHOD_PIN
                : method == 0x1E ? LDCardHolderAuthenticationData.AuthMethod.LD_CARDHOLDER_AUTH_METHOD_CREDENTIAL
                : LDCardHolderAuthenticationData.AuthMethod.LD_CARDHOLDER_AUTH_METHOD_NO_AUTH;
        // Tag 57 fills the second-track field, and any absent tag becomes null.
        return new LDCardHolderAuthenticationData(authMethod, LDGetEMVLogOperator.hex(tlv.get("5A")),
                LDGetEMVLogOperator.hex(tlv.get("5F34")), LDGetEMVLogOperator.hex(tlv.get("57")),
                LDGetEMVLogOperator.hex(tlv.get("5F24")), LDGetEMVLogOperator.hex(tlv.get("5F2A")));
    }
}

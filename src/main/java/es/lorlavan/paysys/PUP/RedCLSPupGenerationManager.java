/*
 * Builds each numbered pin pad message as a byte array by handing it to one of five builder
 * classes, chosen by the integer PUP version in the supplied configuration data. Each MSG method
 * reads getPupVersion, switches on it, passes its other arguments to the matching builder and
 * returns that builder's bytes unchanged. A version with no case raises
 * RedCLSProcesoErroneoException with code 1020. The class keeps no mutable state, so its methods
 * can be called in any order. The finalizacionMSGSinCabecera methods take no configuration and
 * choose a builder from their own arguments.
 */
package es.lorlavan.paysys.PUP;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;

/**
 * Builds pin pad messages with the message builder that matches the configured PUP version.
 */
public class RedCLSPupGenerationManager {

    /**
     * Codigo de error
     */
    public final static int MSG0112_ERROR=0;
    /**
     * Like MSG0112_ERROR, these are compile-time constants, so Java copies their values into
     * calling classes; a changed value here reaches a caller only after that caller is recompiled.
     */
    public final static int MSG0112_RECIBIDO_SIN_FIRMA = 1;
    public final static int MSG0112_RECIBIDO_CON_FIRMA = 2;

    /**
     * Version 184 goes to buildCode20WithFillMessage rather than buildCode20Message, so the
     * Secondary builder gets the same two arguments through a differently named entry point; the
     * other four versions share one method name.
     */
    public static byte[] MSG0020(RedCLSConfigurationPinPadData configurationPinPadData,
                                 int operationType, String Pan) throws RedCLSProcesoErroneoException {

        // The version is read on every call rather than cached, so a configuration object changed
        // between calls switches builders at once; a null configuration fails with
        // NullPointerException before any case is tested. Supporting a new version means adding a
        // case here and in every other MSG method, or that version falls through to the 1020
        // exception.
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.buildCode20Message(operationType, Pan);
            case 15:
                return ExtendedMessageBuilder.buildCode20Message(operationType, Pan);
            case 14:
                return PupMessageBuilder.buildCode20Message(operationType, Pan);
            case 171:
                return ReversalMessageBuilder.buildCode20Message(operationType, Pan);
            case 184:
                return SecondaryMessageBuilder.buildCode20WithFillMessage(operationType, Pan);
            default:
                // Code 1020 is the one error code this class uses for an unmatched version, so
                // callers that test the code rather than the text treat every method's failure
                // alike.
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Each of the five versions calls its builder's no-argument buildCode30Message, so the bytes
     * depend only on which builder is selected.
     */
    public static byte[] MSG0030(RedCLSConfigurationPinPadData configurationPinPadData, String Pan) throws RedCLSProcesoErroneoException {

        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.buildCode30Message();
            case 15:
                return ExtendedMessageBuilder.buildCode30Message();
            case 14:
                return PupMessageBuilder.buildCode30Message();
            case 171:
                return ReversalMessageBuilder.buildCode30Message();
            case 184:
                return SecondaryMessageBuilder.buildCode30Message();
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * TDES_KeyGenMode goes to frameRawPlain as is, so any formatting the message body needs must
     * already be in the string; this method only chooses which builder frames it.
     */
    public static byte[] MSG0050(RedCLSConfigurationPinPadData configurationPinPadData, String TDES_KeyGenMode) throws RedCLSProcesoErroneoException {

        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.frameRawPlain(TDES_KeyGenMode);
            case 15:
                return ExtendedMessageBuilder.frameRawPlain(TDES_KeyGenMode);
            case 14:
                return PupMessageBuilder.frameRawPlain(TDES_KeyGenMode);
            case 171:
                return ReversalMessageBuilder.frameRawPlain(TDES_KeyGenMode);
            case 184:
                return SecondaryMessageBuilder.frameRawPlain(TDES_KeyGenMode);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Same dispatch as MSG0050, but through frameRawChecked, with the Pan string as the only
     * payload.
     */
    public static byte[] MSG0070(RedCLSConfigurationPinPadData configurationPinPadData, String Pan) throws RedCLSProcesoErroneoException {

        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.frameRawChecked(Pan);
            case 15:
                return ExtendedMessageBuilder.frameRawChecked(Pan);
            case 14:
                return PupMessageBuilder.frameRawChecked(Pan);
            case 171:
                return ReversalMessageBuilder.frameRawChecked(Pan);
            case 184:
                return SecondaryMessageBuilder.frameRawChecked(Pan);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Uses each builder's plain frameRaw method; MSG0050 and MSG0070 call frameRawPlain and
     * frameRawChecked instead, so swapping one of these three methods for another changes which
     * framing routine runs.
     */
    public static byte[] MSG0110(RedCLSConfigurationPinPadData configurationPinPadData, String Pan) throws RedCLSProcesoErroneoException {

        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.frameRaw(Pan);
            case 15:
                return ExtendedMessageBuilder.frameRaw(Pan);
            case 14:
                return PupMessageBuilder.frameRaw(Pan);
            case 171:
                return ReversalMessageBuilder.frameRaw(Pan);
            case 184:
                return SecondaryMessageBuilder.frameRaw(Pan);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * amount arrives as an int and is handed on with no scaling or range check, and oPIN_PROVIDED
     * is forwarded unchanged; no validation happens in this method.
     */
    public static byte[] MSG0111(RedCLSConfigurationPinPadData configurationPinPadData, int amount, String oPIN_PROVIDED) throws RedCLSProcesoErroneoException {

        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.buildCode111Message(amount, oPIN_PROVIDED);
            case 15:
                return ExtendedMessageBuilder.buildCode111Message(amount, oPIN_PROVIDED);
            case 14:
                return PupMessageBuilder.buildCode111Message(amount, oPIN_PROVIDED);
            case 171:
                return ReversalMessageBuilder.buildCode111Message(amount, oPIN_PROVIDED);
            case 184:
                return SecondaryMessageBuilder.buildCode111Message(amount, oPIN_PROVIDED);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * resultado is passed through unchecked, so a value outside 0 to 2, the range spanned by the
     * MSG0112 constants, still reaches the builder.
     */
    public static byte[] MSG0112(RedCLSConfigurationPinPadData configurationPinPadData, int resultado, String PVV) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.buildCode112Message(resultado, PVV);
            case 15:
                return ExtendedMessageBuilder.buildCode112Message(resultado, PVV);
            case 14:
                return PupMessageBuilder.buildCode112Message(resultado, PVV);
            case 171:
                return ReversalMessageBuilder.buildCode112Message(resultado, PVV);
            case 184:
                return SecondaryMessageBuilder.buildCode112Message(resultado, PVV);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * counterTimeout and cardType are forwarded in that order to buildCode210Message; no version
     * adjusts them here.
     */
    public static byte[] MSG0210(RedCLSConfigurationPinPadData configurationPinPadData, int counterTimeout, String cardType) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.buildCode210Message(counterTimeout, cardType);
            case 15:
                return ExtendedMessageBuilder.buildCode210Message(counterTimeout, cardType);
            case 14:
                return PupMessageBuilder.buildCode210Message(counterTimeout, cardType);
            case 171:
                return ReversalMessageBuilder.buildCode210Message(counterTimeout, cardType);
            case 184:
                return SecondaryMessageBuilder.buildCode210Message(counterTimeout, cardType);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Every version calls buildStatusMessage and passes typeOfOperation and PIN_BLOCK unchanged.
     */
    public static byte[] MSG0310(RedCLSConfigurationPinPadData configurationPinPadData, int typeOfOperation, String PIN_BLOCK) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.buildStatusMessage(typeOfOperation, PIN_BLOCK);
            case 15:
                return ExtendedMessageBuilder.buildStatusMessage(typeOfOperation, PIN_BLOCK);
            case 14:
                return PupMessageBuilder.buildStatusMessage(typeOfOperation, PIN_BLOCK);
            case 171:
                return ReversalMessageBuilder.buildStatusMessage(typeOfOperation, PIN_BLOCK);
            case 184:
                return SecondaryMessageBuilder.buildStatusMessage(typeOfOperation, PIN_BLOCK);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Only version 184 has a case; versions 16, 15, 14 and 171 all throw the 1020 exception, so
     * callers must check the configured version before asking for this message.
     */
    public static byte[] MSG0330(RedCLSConfigurationPinPadData configurationPinPadData, int counterTimeout, String EMVTAGS) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 184:
                return SecondaryMessageBuilder.buildCode330Message(counterTimeout, EMVTAGS);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Accepts version 184 only, like MSG0330; every other version throws the 1020 exception.
     */
    public static byte[] MSG0410(RedCLSConfigurationPinPadData configurationPinPadData, int counterTimeout, String Info) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 184:
                return SecondaryMessageBuilder.buildCode410Message(counterTimeout, Info);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * The amount is a double here, unlike the int amounts of MSG0111 and MSG1001, and it is passed
     * on as a double; no rounding is done in this method.
     */
    public static byte[] MSG1000(RedCLSConfigurationPinPadData configurationPinPadData, double amount, String typeOfOperation) throws RedCLSProcesoErroneoException {

        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.buildAmountMessage(amount, typeOfOperation);
            case 15:
                return ExtendedMessageBuilder.buildAmountMessage(amount, typeOfOperation);
            case 14:
                return PupMessageBuilder.buildAmountMessage(amount, typeOfOperation);
            case 171:
                return ReversalMessageBuilder.buildAmountMessage(amount, typeOfOperation);
            case 184:
                return SecondaryMessageBuilder.buildAmountMessage(amount, typeOfOperation);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * The builder calls differ in arity. Versions 15 and 14 use buildCode1001Message(amount,
     * reference) and never see typeOfOperation, while 16, 171 and 184 call builders that take all
     * three values. For example, a version 14 configuration with 500, "X" and "R1" leads to
     * PupMessageBuilder.buildCode1001Message(500, "R1").
     */
    public static byte[] MSG1001(RedCLSConfigurationPinPadData configurationPinPadData, int amount, String typeOfOperation, String reference) throws RedCLSProcesoErroneoException {

        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.buildPaymentMessage(amount, typeOfOperation, reference);
            case 15:
                return ExtendedMessageBuilder.buildCode1001Message(amount, reference);
            case 14:
                return PupMessageBuilder.buildCode1001Message(amount, reference);
            case 171:
                return ReversalMessageBuilder.buildReversalMessage(amount, typeOfOperation, reference);
            case 184:
                return SecondaryMessageBuilder.buildAmountRefMessage(amount, typeOfOperation, reference);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Version 171 has no case in this method, so it throws the 1020 exception here although most
     * other MSG methods accept it; the four remaining versions use frameRawAlt.
     */
    public static byte[] MSG1002(RedCLSConfigurationPinPadData configurationPinPadData, String TDES_KeyGenMode) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.frameRawAlt(TDES_KeyGenMode);
            case 15:
                return ExtendedMessageBuilder.frameRawAlt(TDES_KeyGenMode);
            case 14:
                return PupMessageBuilder.frameRawAlt(TDES_KeyGenMode);
            case 184:
                return SecondaryMessageBuilder.frameRawAlt(TDES_KeyGenMode);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Only version 184 is accepted. The builder takes resultado first, then TDES_KeyGenMode, then
     * PVV, which differs from this method's parameter order, so a change to either signature must
     * keep that mapping.
     */
    public static byte[] MSG1003(RedCLSConfigurationPinPadData configurationPinPadData, String TDES_KeyGenMode, int resultado, String PVV) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 184:
                return SecondaryMessageBuilder.buildCode1003Message(resultado, TDES_KeyGenMode, PVV);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Accepts version 184 only and frames PVV through frameRawSecondary.
     */
    public static byte[] MSG1004(RedCLSConfigurationPinPadData configurationPinPadData, String PVV) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 184:
                return SecondaryMessageBuilder.frameRawSecondary(PVV);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Both timeouts come from the configuration object, not from the caller, so one configuration
     * sets them for every version; only MsgNotification is supplied per call. Version 184 uses
     * buildDatedMessage, the others buildDateMessage.
     */
    public static byte[] MSG2000(RedCLSConfigurationPinPadData configurationPinPadData, String MsgNotification) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.buildDateMessage(configurationPinPadData.getTimeOutMsg(), configurationPinPadData.getTimeOutUser(), MsgNotification);
            case 15:
                return ExtendedMessageBuilder.buildDateMessage(configurationPinPadData.getTimeOutMsg(), configurationPinPadData.getTimeOutUser(), MsgNotification);
            case 14:
                return PupMessageBuilder.buildDateMessage(configurationPinPadData.getTimeOutMsg(), configurationPinPadData.getTimeOutUser(), MsgNotification);
            case 171:
                return ReversalMessageBuilder.buildDateMessage(configurationPinPadData.getTimeOutMsg(), configurationPinPadData.getTimeOutUser(), MsgNotification);
            case 184:
                return SecondaryMessageBuilder.buildDatedMessage(configurationPinPadData.getTimeOutMsg(), configurationPinPadData.getTimeOutUser(), MsgNotification);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Amount is a String here and is not parsed, so any padding or decimal handling is left to the
     * caller or to buildCode2001Message.
     */
    public static byte[] MSG2001(RedCLSConfigurationPinPadData configurationPinPadData, String Amount) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.buildCode2001Message(Amount);
            case 15:
                return ExtendedMessageBuilder.buildCode2001Message(Amount);
            case 14:
                return PupMessageBuilder.buildCode2001Message(Amount);
            case 171:
                return ReversalMessageBuilder.buildCode2001Message(Amount);
            case 184:
                return SecondaryMessageBuilder.buildCode2001Message(Amount);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * idOperator goes unchanged to each builder's frameRawStandard.
     */
    public static byte[] MSG2002(RedCLSConfigurationPinPadData configurationPinPadData, String idOperator) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.frameRawStandard(idOperator);
            case 15:
                return ExtendedMessageBuilder.frameRawStandard(idOperator);
            case 14:
                return PupMessageBuilder.frameRawStandard(idOperator);
            case 171:
                return ReversalMessageBuilder.frameRawStandard(idOperator);
            case 184:
                return SecondaryMessageBuilder.frameRawStandard(idOperator);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * NumberOfWeeks is a String and is not parsed here; a non-numeric value reaches frameRawSimple
     * as is.
     */
    public static byte[] MSG2003(RedCLSConfigurationPinPadData configurationPinPadData, String NumberOfWeeks) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.frameRawSimple(NumberOfWeeks);
            case 15:
                return ExtendedMessageBuilder.frameRawSimple(NumberOfWeeks);
            case 14:
                return PupMessageBuilder.frameRawSimple(NumberOfWeeks);
            case 171:
                return ReversalMessageBuilder.frameRawSimple(NumberOfWeeks);
            case 184:
                return SecondaryMessageBuilder.frameRawSimple(NumberOfWeeks);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Version 184 frames the TLVs string with frameWithLength5 instead of frameRawBasic, so it
     * runs a different framing routine from the other four versions.
     */
    public static byte[] MSG3000(RedCLSConfigurationPinPadData configurationPinPadData, String TLVs) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.frameRawBasic(TLVs);
            case 15:
                return ExtendedMessageBuilder.frameRawBasic(TLVs);
            case 14:
                return PupMessageBuilder.frameRawBasic(TLVs);
            case 171:
                return ReversalMessageBuilder.frameRawBasic(TLVs);
            case 184:
                return SecondaryMessageBuilder.frameWithLength5(TLVs);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * MSG4001, MSG4003 and MSGSWithoutHeaders all call the same frameRawDefault method of each
     * builder, so for a given version and string they run identical code.
     */
    public static byte[] MSG4001(RedCLSConfigurationPinPadData configurationPinPadData, String Data) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.frameRawDefault(Data);
            case 15:
                return ExtendedMessageBuilder.frameRawDefault(Data);
            case 14:
                return PupMessageBuilder.frameRawDefault(Data);
            case 171:
                return ReversalMessageBuilder.frameRawDefault(Data);
            case 184:
                return SecondaryMessageBuilder.frameRawDefault(Data);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * ComplementLRC is forwarded to frameConditional, the only builder routine reached from a MSG
     * method that takes a boolean; what the flag changes is decided by the builder.
     */
    public static byte[] MSG4002(RedCLSConfigurationPinPadData configurationPinPadData, String Data, boolean ComplementLRC) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.frameConditional(Data, ComplementLRC);
            case 15:
                return ExtendedMessageBuilder.frameConditional(Data, ComplementLRC);
            case 14:
                return PupMessageBuilder.frameConditional(Data, ComplementLRC);
            case 171:
                return ReversalMessageBuilder.frameConditional(Data, ComplementLRC);
            case 184:
                return SecondaryMessageBuilder.frameConditional(Data, ComplementLRC);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Calls the same builder routine as MSG4001 for every version, so a version added to one
     * should be added to the other to keep them matching.
     */
    public static byte[] MSG4003(RedCLSConfigurationPinPadData configurationPinPadData, String Data) throws RedCLSProcesoErroneoException {
        switch(configurationPinPadData.getPupVersion()){
            case 16:
                return PaymentMessageBuilder.frameRawDefault(Data);
            case 15:
                return ExtendedMessageBuilder.frameRawDefault(Data);
            case 14:
                return PupMessageBuilder.frameRawDefault(Data);
            case 171:
                return ReversalMessageBuilder.frameRawDefault(Data);
            case 184:
                return SecondaryMessageBuilder.frameRawDefault(Data);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect", 1020);
        }
    }

    /**
     * Unlike the other MSG methods, the exception text appends the rejected version; a
     * configuration with version 13 gives the message "GenerationMSG: PUP Version Incorrect, 13"
     * while the code stays 1020.
     */
    public static byte[] MSGSWithoutHeaders(RedCLSConfigurationPinPadData configurationPinPadData,
                                                                String messageToBeEncoded) throws RedCLSProcesoErroneoException {
        switch (configurationPinPadData.getPupVersion()) {
            case 16:
                return PaymentMessageBuilder.frameRawDefault(messageToBeEncoded);
            case 15:
                return ExtendedMessageBuilder.frameRawDefault(messageToBeEncoded);
            case 14:
                return PupMessageBuilder.frameRawDefault(messageToBeEncoded);
            case 171:
                return ReversalMessageBuilder.frameRawDefault(messageToBeEncoded);
            case 184:
                return SecondaryMessageBuilder.frameRawDefault(messageToBeEncoded);
            default:
                throw new RedCLSProcesoErroneoException("GenerationMSG: PUP Version Incorrect, " +
                        configurationPinPadData.getPupVersion(), 1020);
        }
    }


    /**
     * No configuration is consulted: this overload always uses
     * PupMessageBuilder.frameWithDefaultLength, whatever version the pin pad is set to, and passes
     * isLastMessage through unchanged.
     */
    public static byte[] finalizacionMSGSinCabecera(final String outMessageStraight,final boolean isLastMessage){
        return PupMessageBuilder.frameWithDefaultLength(outMessageStraight, isLastMessage);
    }

    public static byte[] finalizacionMSGSinCabecera(final String outMessageStraight,final boolean isLastMessage,
                                                    final int context){
        // Only a context of exactly 5 selects SecondaryMessageBuilder; every other value,
        // including 0 and negatives, goes to PupMessageBuilder.frameSized. For example, context 5
        // calls frameWithLengthField(msg, last, 5) and context 4 calls frameSized(msg, last, 4).
        if (context == 5) {
            return SecondaryMessageBuilder.frameWithLengthField(outMessageStraight,isLastMessage, context);
        } else {
            return PupMessageBuilder.frameSized(outMessageStraight, isLastMessage, context);
        }
    }

    /**
     * Like the two-argument finalizacionMSGSinCabecera it ignores the configured version, but it
     * calls frameNormalized, so the two methods run different PupMessageBuilder routines for the
     * same input.
     */
    public static byte[] finalizacionMSGSinCabecera2(final String outMessageStraight, final boolean isLastMessage){
        return PupMessageBuilder.frameNormalized(outMessageStraight, isLastMessage);
    }

}

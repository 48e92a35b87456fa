package app.device.cloud;

import app.device.entity.DeviceInfo2;
import app.device.product.PowerBankModel;

import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.flow.Flow;

/**
 * Device records scoped by owner: every lookup also takes a list of device types. Each
 * Object-returning method delivers its value through the Continuation instead.
 */
public interface CloudDeviceDao {

    Object getDeviceList(String owner, List<String> types, Continuation<? super List<? extends DeviceInfo2>> continuation);

    /**
     * Flow form of getDeviceList, so it takes no Continuation; collecting it is what suspends.
     */
    Flow<List<DeviceInfo2>> getDeviceListFlow(String owner, List<String> types);

    Object findDeviceBySN(String sn, String owner, List<String> types, Continuation<? super DeviceInfo2> continuation);

    Object findByBLEMac(String mac, String owner, List<String> types, Continuation<? super DeviceInfo2> continuation);

    Object findDeviceByIdentity(String sn, String owner, String identity, List<String> types, Continuation<? super DeviceInfo2> continuation);

    /**
     * Completes with an Integer count rather than a Result.
     */
    Object deleteExcludedBySn(List<String> sns, String owner, Continuation<? super Integer> continuation);

    Object insertOrUpdateBySN_gIAlu_s(DeviceInfo2 deviceInfo, Continuation<? super Result<Unit>> continuation);

    /**
     * One call takes a whole list; the overwrite flag is passed through with it.
     */
    Object insertOrUpdateBySN_0E7RQCE(List<? extends DeviceInfo2> deviceInfo, boolean overwrite, Continuation<? super Result<Unit>> continuation);

    Object insertOrUpdateByIdentity_gIAlu_s(DeviceInfo2 deviceInfo, Continuation<? super Result<Unit>> continuation);

    Object deleteByIdentity_0E7RQCE(String sn, String owner, Continuation<? super Result<Unit>> continuation);

    /**
     * updateOp receives a matched DeviceInfo2 and returns the record to store in its place.
     */
    Object updateByIdentity_hUnOzRk(String owner, String identity, String sn, List<String> types,
                                    Function1<? super DeviceInfo2, ? extends DeviceInfo2> updateOp,
                                    Continuation<? super Result<Unit>> continuation);

    /**
     * The transaction block takes a Continuation itself, so it may call other suspending methods
     * of this DAO.
     */
    Object withTransaction_gIAlu_s(Function1<? super Continuation<? super Unit>, ? extends Object> transaction,
                                   Continuation<? super Result<Unit>> continuation);

    Object deleteByDeviceModel_0E7RQCE(List<? extends PowerBankModel> cloudDevice, String owner,
                                       Continuation<? super Result<Unit>> continuation);
}

/*
 * Submits supplier registration bills. beforeExecuteOperationTransaction clears the execute
 * result, sets the submitted audit status and picks a control strategy on each bill that passed
 * validation. endOperationTransaction refreshes enterprise names for all bills.
 * afterExecuteOperationTransaction runs only for the "submit" and "submitdata" keys. There it
 * records audit info, starts the srm_supplierreg workflow with the initiator variable, and then
 * marks the issued RFI as confirmed.
 */
package kd.scm.adm.opplugin.submit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.scm.adm.common.AdmCommonUtils;
import kd.scm.adm.opplugin.validator.AdmSupplierRegSubmitValidator;
import kd.scm.adm.opplugin.validator.AdmSupplierRegValidator;
import kd.scm.common.enums.IssuerfiHaveConfirmEnum;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.SupplierUtil;

/**
 * 供应商注册提交插件
 */
public class AdmSupplierRegSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads the fields the two validators and the transaction steps read, including country,
        // DUNS number, type and ID card.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("biztype");
        fieldKeys.add("org");
        fieldKeys.add("auditopinion");
        fieldKeys.add("auditstatus");
        fieldKeys.add("supplier");
        fieldKeys.add("societycreditcode");
        fieldKeys.add("phone");
        fieldKeys.add("email");
        fieldKeys.add("linkman");
        fieldKeys.add("ctrlstrategy");
        fieldKeys.add("enterprise");
        fieldKeys.add("certifiapply");
        // 供应商资质
        fieldKeys.add("entry_aptitude.aptitudename");
        fieldKeys.add("entry_aptitude.issuedate");
        fieldKeys.add("entry_aptitude.dateto");
        fieldKeys.add("entry_aptitude.checkdate");
        // 联系人
        fieldKeys.add("entry_link.name1");
        fieldKeys.add("entry_link.email1");
        fieldKeys.add("entry_link.mobile1");
        fieldKeys.add("entry_link.isdefault_link");
        // 银行账户
        fieldKeys.add("entry_bank.account");
        fieldKeys.add("entry_bank.accountname");
        fieldKeys.add("entry_bank.bank");
        fieldKeys.add("entry_bank.acccurr");
        fieldKeys.add("entry_bank.isdefault");

        // 经营范围
        fieldKeys.add("scopeentity");
        fieldKeys.add("scopeentity.province");

        fieldKeys.add("listeddate");
        fieldKeys.add("regdate");
        // 注册股东
        fieldKeys.add("regstockentry");
        fieldKeys.add("regstockentry.stockratio");
        // 发放RFI ID
        fieldKeys.add("issuerfiid");
        // 执行结果
        fieldKeys.add("executeresult");
        fieldKeys.add("country");
        fieldKeys.add("dunsnumber");
        fieldKeys.add("type");
        fieldKeys.add("idcard");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        // Only entities that passed validation are stamped. Bills rejected by a validator keep
        // their previous status and strategy.
        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
        // 默认控制策略
        String defaultCtrlStrgy = "5";
        for (ExtendedDataEntity extendedDataEntity : validExtDataEntities) {
            DynamicObject obj = extendedDataEntity.getDataEntity();
            // 执行结果为空
            obj.set("executeresult", null);
            // 已提交状态
            obj.set("auditstatus", SrmSupplierStatusEnum.SUBMIT);
            // 控制策略
            Long org = obj.getLong("org.id");
            if (org != null) {
                // Reads the bd_supplier control strategy for the org. A null or empty answer, or a
                // null org, falls back to "5".
                String bdCtrlStrgy = BaseDataServiceHelper.getBdCtrlStrgy("bd_supplier", String.valueOf(org));
                if (bdCtrlStrgy != null && !bdCtrlStrgy.isEmpty()) {
                    obj.set("ctrlstrategy", bdCtrlStrgy);
                } else {
                    obj.set("ctrlstrategy", defaultCtrlStrgy);
                }
            } else {
                obj.set("ctrlstrategy", defaultCtrlStrgy);
            }
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // 更新供应商名称
        AdmCommonUtils.updateEnterpriseNames(dataEntities);
    }

    /**
     * 提交后，触发流程
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        String operationKey = e.getOperationKey();
        // The "initiator" option defaults to "-1" when absent. It is passed to every started
        // process as "_initiator_".
        String initiator = this.getOption().getVariableValue("initiator", "-1");
        if (StringUtils.equals(operationKey, "submit") || StringUtils.equals(operationKey, "submitdata")) {
            DynamicObject[] Objs = e.getDataEntities();
            for (DynamicObject obj : Objs) {
                // 记录提交信息
                SrmCommonUtil.recordAuditInfo(obj);

                Object id = obj.get("id");
                Map<String, Object> variables = new HashMap<>(16);
                variables.put("_initiator_", initiator);
                // 触发流程
                WorkflowServiceHelper.tryTriggerProcess(id.toString(), "submit", "srm_supplierreg", variables);
            }
            // Runs once after the loop and sets the confirmed flag to Y for all bills in the
            // batch.
            SupplierUtil.setIssuerfiHaveconfirm(Objs, IssuerfiHaveConfirmEnum.Y.getNumber());
        }
    }

    /**
     * 校验器
     *
     * @param e
     *            事件对象
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        // 注册校验
        e.addValidator(new AdmSupplierRegValidator(true));
        // 提交校验
        e.addValidator(new AdmSupplierRegSubmitValidator());
    }

    /**
     * Loads the srm_user whose number equals the given phone and saves the code as its creditno.
     * If no user matches, nothing is written.
     */
    public void updateUserCreditno(String phone, String code) {
        String selects = "id,creditno,number";
        DynamicObject userDy = BusinessDataServiceHelper.loadSingle("srm_user", selects,
            new QFilter[] {new QFilter("number", "=", phone)});
        if (Objects.nonNull(userDy)) {
            userDy.set("creditno", code);
            SaveServiceHelper.update(userDy);
        }
    }

}

/*
 * Submits questionnaire bills and starts their workflow. onPreparePropertys loads the supplier,
 * contact, bank, scope, shareholder, attachment and RFI fields that the two validators check.
 * onAddValidators registers both validators for every submit. After the transaction,
 * afterExecuteOperationTransaction starts the "submit" process of srm_questions once per bill.
 */
package kd.scm.adm.opplugin.submit;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.scm.adm.opplugin.validator.AdmQuestionsSubmitValidator;
import kd.scm.adm.opplugin.validator.AdmSupplierRegValidator;

/**
 * 问卷调查提交插件
 */
public final class AdmQuestionsSubmitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Each dotted key loads one field of an entry collection. The bare collection keys load
        // the collection itself, so its rows are present for the validators.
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
        // 币别
        fieldKeys.add("curr");
        // 注册股东
        fieldKeys.add("regstockentry");
        fieldKeys.add("regstockentry.stockratio");
        // 发放RFI ID
        fieldKeys.add("issuerfiid");
        // 执行结果
        fieldKeys.add("executeresult");
        // 附件
        fieldKeys.add("attachentry");
        // The attachment entry fields record whether an attachment must be provided, whether it is
        // long-term and when it expires.
        fieldKeys.add("attachentry.mustprovide");
        fieldKeys.add("attachentry.supqualificationatt");
        fieldKeys.add("attachentry.seq");
        fieldKeys.add("attachentry.longterm");
        fieldKeys.add("attachentry.attdateto");
    }

    /**
     * 校验器
     *
     * @param e
     *            事件对象
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Both validators are added on every submit, unlike the save plug-in, which adds one only
        // under conditions. The registration validator is built here with false.
        e.addValidator(new AdmQuestionsSubmitValidator());
        e.addValidator(new AdmSupplierRegValidator(false));
    }

    /**
     * 提交后，触发流程
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        DynamicObject[] Objs = e.getDataEntities();
        for (DynamicObject obj : Objs) {
            // The id is converted to a string as the business key. No workflow variables are
            // passed.
            Object id = obj.get("id");
            // 触发流程
            WorkflowServiceHelper.tryTriggerProcess(id.toString(), "submit", "srm_questions", null);
        }
    }
}

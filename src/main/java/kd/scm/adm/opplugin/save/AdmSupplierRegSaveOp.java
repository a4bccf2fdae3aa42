/*
 * Handles saving of supplier registration bills. Before the transaction, it strips a "+86-" prefix
 * or "+" signs from the new phone and copies the result to both phone fields. This happens only
 * for bills not raised from an issued RFI. It adds the registration validator when a bill lacks a
 * certification application and has a regtype other than "0". After the transaction, it refreshes
 * enterprise names for bills without a certification application.
 */
package kd.scm.adm.opplugin.save;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.adm.common.AdmCommonUtils;
import kd.scm.adm.opplugin.validator.AdmSupplierRegValidator;

public class AdmSupplierRegSaveOp extends AbstractOperationServicePlugIn {
	private static Log logger = LogFactory.getLog(AdmSupplierRegSaveOp.class);
	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Loads the phone fields that beforeExecuteOperationTransaction rewrites and issuerfiid,
		// which gates that rewrite.
		e.getFieldKeys().add("phone");
		e.getFieldKeys().add("newphone");
		e.getFieldKeys().add("newemail");
		e.getFieldKeys().add("issuerfiid");
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject dataEntity : dataEntities){
			// 无认证申请时更新供方名称
			if (dataEntity.getDynamicObject("certifiapply") == null){
				AdmCommonUtils.updateEnterpriseNames(dataEntities);
			}
		}


	}
	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject dynamicObject : dataEntities) {
			String newphone = dynamicObject.getString("newphone");
			String issuerfiid = dynamicObject.getString("issuerfiid");
			//手机号码兼容性处理,去掉+86-区号或+号
			if(StringUtils.isNotEmpty(newphone) && StringUtils.isEmpty(issuerfiid)){
				// A value containing "+86" without the hyphen, such as "+861234", is left
				// unchanged because only "+86-" is replaced. Any other value loses every "+".
				if(newphone.contains("+86")){
					dynamicObject.set("phone",StringUtils.replace(newphone, "+86-", ""));
					dynamicObject.set("newphone",StringUtils.replace(newphone, "+86-", ""));
				}else{
					dynamicObject.set("phone",StringUtils.replace(newphone, "+", ""));
					dynamicObject.set("newphone",StringUtils.replace(newphone, "+", ""));
				}
			}
		}
	}
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		// One validator, which checks the whole batch, is added when any bill has no certification
		// application and a regtype other than "0".
		for (DynamicObject dataEntity :e.getDataEntities()) {
			// This line is logged once for each bill examined until the validator is added.
			logger.info("发放RFI下推注册资料测试下推注册资料保存");
			if (dataEntity.getDynamicObject("certifiapply") == null) {
				if (!"0".equals(dataEntity.getString("regtype"))){
					logger.info("发放RFI下推注册资料测试下推注册资料保存-公开注册");
					e.addValidator(new AdmSupplierRegValidator(true));
					break;
				}
			}
		}

	}
}

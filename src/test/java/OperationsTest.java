/*
 * Runs the operation plugins and validators end to end. Each test writes JSON data to a temp file
 * and passes it through OperationExample.run. It then checks both the returned "<bill id>:
 * <message>" lines and what the run left in the shared store: changed bills, process instances and
 * audit records. Every run reloads the store from its data, so a second run within one test
 * discards what the first saved.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.form.operate.MutexHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.adm.opplugin.submit.AdmSupplierRegSubmitOp;
import kd.scm.common.validators.DealErrorInfoValidator;

/**
 * Runs the plugins and validators through the example, as the host runs them.
 */
class OperationsTest {
	private static final String SAVE = "kd.scm.adm.opplugin.save.AdmSupplierRegSaveOp";
	private static final String REG = "srm_supplierreg";

	/**
	 * The data is written as UTF-8 so the Chinese values keep their text.
	 */
	private static Path file(String data) throws Exception {
		Path file = Files.createTempFile("data", ".json");
		Files.write(file, data.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static List<String> run(String plugin, String entity, String operation, String data, String... options) throws Exception {
		String[] args = {plugin, entity, operation, file(data).toString()};
		args = Arrays.copyOf(args, 4 + options.length);
		System.arraycopy(options, 0, args, 4, options.length);
		return OperationExample.run(args);
	}

	private static DynamicObject stored(String entity, Object id) {
		// Store keys are strings, so String.valueOf lets tests pass ids as numbers; an entity
		// absent from the store throws NullPointerException.
		return BusinessDataServiceHelper.STORE.get(entity).get(String.valueOf(id));
	}

	private static List<DynamicObject> processes() {
		return new ArrayList<>(BusinessDataServiceHelper.STORE.get("wf_processinstance").values());
	}

	@Test
	void sampleConfirmSetsStatusAndCopiesToDraftSampleExams() throws Exception {
		// Notify 1 sends every row in full, notify 2 sends 3 of 10, and notify 3 sends nothing.
		// Aptitude 11 has issample true and 12 false, and exam 23 is not in status A.
		String data = "{userId:42,srm_samplenotify:["
				+ "{id:1,cfmstatus:'C',aptitudeno:{id:11},entryentity:[{material:{id:501},qty:10,sendqty:10,arrivaldate:'2026-01-05'},{material:{id:502},qty:5,sendqty:5}]},"
				+ "{id:2,cfmstatus:'C',aptitudeno:{id:12},entryentity:[{material:{id:501},qty:10,sendqty:3}]},"
				+ "{id:3,cfmstatus:'C',entryentity:[{material:{id:501},qty:10,sendqty:0}]}],"
				+ "srm_aptitudeexam:[{id:11,issample:true,hassample:false},{id:12,issample:false}],"
				+ "srm_sampleexam:[{id:21,billstatus:'A',aptitudeno:{id:11},entryentity:[{material:{id:501}},{material:{id:503}}]},"
				+ "{id:22,billstatus:'A',aptitudeno:{id:12},entryentity:[{material:{id:501}}]},"
				+ "{id:23,billstatus:'B',aptitudeno:{id:11},entryentity:[{material:{id:501}}]}]}";
		run("kd.scm.adm.opplugin.confirm.AdmSampleConfirmOp", "srm_samplenotify", "confirm", data);
		// Full sending gives status E, with the file's user as confirmer and a confirm date.
		assertEquals("E", stored("srm_samplenotify", 1).getString("cfmstatus"));
		assertEquals("42", stored("srm_samplenotify", 1).getString("cfm"));
		assertTrue(stored("srm_samplenotify", 1).getDate("cfmdate") != null);
		// Partial sending gives D; nothing sent leaves C and no confirmer.
		assertEquals("D", stored("srm_samplenotify", 2).getString("cfmstatus"));
		assertEquals("C", stored("srm_samplenotify", 3).getString("cfmstatus"));
		assertNull(stored("srm_samplenotify", 3).get("cfm"));
		// Only row 501 of exam 21 gets the send quantity and arrival date; row 503 and exams 22
		// and 23 stay empty.
		List<DynamicObject> rows = stored("srm_sampleexam", 21).getDynamicObjectCollection("entryentity");
		assertEquals(10, rows.get(0).getInt("sendqty"));
		assertTrue(rows.get(0).getDate("arrivaldate") != null);
		assertNull(rows.get(1).get("sendqty"));
		assertNull(stored("srm_sampleexam", 22).getDynamicObjectCollection("entryentity").get(0).get("sendqty"));
		assertNull(stored("srm_sampleexam", 23).getDynamicObjectCollection("entryentity").get(0).get("sendqty"));

		// Another operation key on the same data leaves bill 1 at C and exam 21 without a
		// quantity.
		run("kd.scm.adm.opplugin.confirm.AdmSampleConfirmOp", "srm_samplenotify", "save", data);
		assertEquals("C", stored("srm_samplenotify", 1).getString("cfmstatus"));
		assertNull(stored("srm_sampleexam", 21).getDynamicObjectCollection("entryentity").get(0).get("sendqty"));
	}

	@Test
	void saveNormalizesPhoneAndUpdatesSupplierName() throws Exception {
		// Bill 1 has regtype 0 and a phone starting with +; bill 2 has regtype 1 and a
		// certifiapply reference, and its phone must stay as it is.
		List<String> errors = run(SAVE, REG, "save", "{srm_supplierreg:["
				+ "{id:1,regtype:'0',newphone:'+4412345',enterprise:'新名称',supplier:{id:10}},"
				+ "{id:2,regtype:'1',certifiapply:{id:5},newphone:'+86-13900000000',phone:'old',issuerfiid:'7'}],"
				+ "srm_supplier:[{id:10,name:'旧名称'}]}");
		assertEquals(0, errors.size());
		// The leading + is dropped, and both phone fields get the result.
		assertEquals("4412345", stored(REG, 1).getString("phone"));
		assertEquals("4412345", stored(REG, 1).getString("newphone"));
		assertEquals("old", stored(REG, 2).getString("phone"));
		// The supplier name follows the registration's enterprise name.
		assertEquals("新名称", stored("srm_supplier", 10).getString("name"));

		// Bill 4 fails the identifier rule, yet bill 3 is still normalized: '+86-' is removed,
		// leaving 13800000000.
		errors = run(SAVE, REG, "save", "{srm_supplierreg:[{id:3,regtype:'1',societycreditcode:'X',newphone:'+86-13800000000'},{id:4,regtype:'1'}]}");
		assertEquals(Arrays.asList("4: 统一社会信用代码、身份证号码和邓白氏编码至少填写一项。"), errors);
		assertEquals("13800000000", stored(REG, 3).getString("phone"));
		assertEquals("13800000000", stored(REG, 3).getString("newphone"));
	}

	@Test
	void submitSetsStatusStrategyAndStartsWorkflow() throws Exception {
		// Bill 1 has org 100, which has a strategy record '2', and RFI 7. Bill 2's contact phone
		// 138 belongs to user 1 of type 1. Bill 3 has org 200, with no strategy record.
		String data = "{userId:42,srm_supplierreg:["
				+ "{id:1,org:{id:100},societycreditcode:'X',issuerfiid:'7',executeresult:'old',entry_link:[{seq:1,name1:'a',mobile1:'139',isdefault_link:true}]},"
				+ "{id:2,societycreditcode:'Y',entry_link:[{seq:1,name1:'b',mobile1:'138',isdefault_link:true}]},"
				+ "{id:3,org:{id:200},societycreditcode:'Z'}],"
				+ "bd_ctrlstrategy:[{id:1,entity:'bd_supplier',org:100,ctrlstrategy:'2'}],"
				+ "bos_user:[{id:1,phone:'138',usertypes:{id:1}}],srm_issuerfi:[{id:7,haveconfirm:'N'}]}";
		List<String> errors = run("kd.scm.adm.opplugin.submit.AdmSupplierRegSubmitOp", REG, "submit", data, "initiator=42");
		// On submit a type-1 user's phone refuses bill 2, unlike save, which lets type 1 through.
		assertEquals(Arrays.asList("2: 联系人分录第1行手机号为内部人员手机号。"), errors);
		// Bill 1 is submitted: status B, executeresult cleared, and its strategy taken from org
		// 100's record.
		assertEquals("B", stored(REG, 1).getString("auditstatus"));
		assertNull(stored(REG, 1).get("executeresult"));
		assertEquals("2", stored(REG, 1).getString("ctrlstrategy"));
		// With no record for org 200, the strategy is '5'.
		assertEquals("5", stored(REG, 3).getString("ctrlstrategy"));
		assertNull(stored(REG, 2).get("auditstatus"));
		// Only the two accepted bills get a process instance and an audit record, and RFI 7 is
		// flagged Y.
		assertEquals(2, processes().size());
		assertEquals("1", processes().get(0).getString("billid"));
		// The initiator=42 option reaches the process variables as _initiator_.
		assertEquals("42", ((Map<?, ?>) processes().get(0).get("variables")).get("_initiator_"));
		assertEquals(2, BusinessDataServiceHelper.STORE.get("srm_auditinfo").size());
		assertEquals("Y", stored("srm_issuerfi", 7).getString("haveconfirm"));

		run("kd.scm.adm.opplugin.submit.AdmSupplierRegSubmitOp", REG, "submit", data);
		// Without the option the initiator is "-1".
		assertEquals("-1", ((Map<?, ?>) processes().get(0).get("variables")).get("_initiator_"));
	}

	@Test
	void updateUserCreditnoSetsTheUserWithThatNumber() throws Exception {
		// The store is loaded directly, since updateUserCreditno is called without an operation.
		OperationExample.load(file("{srm_user:[{id:1,number:'139'}]}").toString());
		new AdmSupplierRegSubmitOp().updateUserCreditno("139", "C1");
		// A number that no user has changes nothing and adds no user.
		new AdmSupplierRegSubmitOp().updateUserCreditno("000", "C2");
		assertEquals("C1", stored("srm_user", 1).getString("creditno"));
		assertEquals(1, BusinessDataServiceHelper.STORE.get("srm_user").size());
	}

	@Test
	void unsubmitIsCancelledWhileTheModifyLockIsHeld() throws Exception {
		String data = "{srm_supplierreg:[{id:1,issuerfiid:'7'},{id:2}],srm_issuerfi:[{id:7,haveconfirm:'Y'}]}";
		// Holding the modify lock on bill 2 before the run cancels the whole unsubmit, so bill 1's
		// RFI also keeps Y.
		MutexHelper.require(REG, 2L, "modify", new StringBuilder());
		List<String> messages = run("kd.scm.adm.opplugin.unsubmit.AdmSupplierRegUnSubmitOp", REG, "unsubmit", data);
		assertEquals(Arrays.asList("采购方正在对资料进行审批，无法撤回。"), messages);
		assertEquals("Y", stored("srm_issuerfi", 7).getString("haveconfirm"));

		// Once the lock is released, unsubmit passes and resets RFI 7 to N.
		MutexHelper.release(REG, "modify", "2");
		assertEquals(0, run("kd.scm.adm.opplugin.unsubmit.AdmSupplierRegUnSubmitOp", REG, "unsubmit", data).size());
		assertEquals("N", stored("srm_issuerfi", 7).getString("haveconfirm"));
		// require returning true shows the run left neither bill locked; the test then releases
		// the locks it took.
		assertTrue(MutexHelper.require(REG, 1L, "modify", new StringBuilder()));
		assertTrue(MutexHelper.require(REG, 2L, "modify", new StringBuilder()));
		MutexHelper.release(REG, "modify", "1");
		MutexHelper.release(REG, "modify", "2");
	}

	@Test
	void questionsSubmitRefusesMissingAttachmentAndStartsWorkflow() throws Exception {
		// Bill 1 has a must-provide attachment row with no file; bill 2's row has a file and
		// longterm set.
		List<String> errors = run("kd.scm.adm.opplugin.submit.AdmQuestionsSubmitOp", "srm_questions", "submit", "{srm_questions:["
				+ "{id:1,societycreditcode:'X',attachentry:[{mustprovide:true}]},"
				+ "{id:2,societycreditcode:'X',attachentry:[{mustprovide:true,supqualificationatt:[{id:1}],longterm:true}]}]}");
		assertEquals(Arrays.asList("1: 附件信息分录中第1行附件必须提供。"), errors);
		// Only bill 2 starts a process, recorded under the srm_questions entity.
		assertEquals(1, processes().size());
		assertEquals("2", processes().get(0).getString("billid"));
		assertEquals("srm_questions", processes().get(0).getString("entity"));
	}

	@Test
	void categorychgRefusesPendingCategoryOfTheSameSupplier() throws Exception {
		String entry = "entryentity:[{category:{id:7,name:'钢材'},material:{id:501}}]";
		// Bill 1 is pending in status B for supplier 10 in org 100, so bill 2 with the same
		// category is refused, while bill 3, of supplier 11, is not. Bill 4, with only material
		// 502, is expected to be refused by naming the material, against bill 5, which is pending
		// with that material.
		List<String> errors = run("kd.scm.adm.opplugin.validator.AdmCategorychgSubmitvalidator", "adm_categorychg", "submit", "{adm_categorychg:["
				+ "{id:1,org:{id:100},supplier:{id:10},auditstatus:'B'," + entry + "},"
				+ "{id:2,org:{id:100},supplier:{id:10},auditstatus:'A'," + entry + "},"
				+ "{id:3,org:{id:100},supplier:{id:11},auditstatus:'A'," + entry + "},"
				+ "{id:4,org:{id:100},supplier:{id:10},auditstatus:'A',entryentity:[{material:{id:502,name:'螺钉'}}]},"
				+ "{id:5,org:{id:100},supplier:{id:10},auditstatus:'B',entryentity:[{material:{id:502,name:'螺钉'}}]}]}");
		// contains is used so that the messages for the other bills are not pinned.
		assertTrue(errors.contains("2: 已存在未处理（提交审批）品类[ 钢材 ]，请等待采购方处理（审批通过/审批驳回）或者撤销该单据后再申请变更。"));
		assertTrue(errors.stream().noneMatch(error -> error.startsWith("3:")));
		assertTrue(errors.contains("4: 已存在未处理（提交审批）品类[ 螺钉 ]，请等待采购方处理（审批通过/审批驳回）或者撤销该单据后再申请变更。"));
	}

	@Test
	void materialGroupRefusesMustProvideRowsWithoutFilesOrExpiry() throws Exception {
		// Row seq 3 must be provided and has neither file nor longterm; row seq 5 need not be;
		// class row seq 4 has a file but no expiry.
		List<String> errors = run("kd.scm.adm.opplugin.validator.AdmQuestionMaterialGroupValidator", "srm_questions", "submit", "{srm_questions:[{id:1,"
				+ "attachentry:[{seq:3,mustprovide:true},{seq:5,mustprovide:false}],"
				+ "materialclassattentry:[{seq:4,clsmustsupply:true,clssupqualificationatt:[{id:1}]}]}]}");
		// Messages cite seq values, not positions, and row 4 gets only the expiry message.
		assertEquals(Arrays.asList("1: 附件详情分录第3行，供应商附件不能为空。", "1: 附件详情分录第3行，长期有效未勾选的情况下，到期日期必须有值。",
				"1: 品类资质详情分录第4行，长期有效未勾选的情况下，到期日期必须有值。"), errors);
	}

	@Test
	void sampleNotifyRefusesArrivalBeforeSending() throws Exception {
		// Row 1 of bill 1 is in order and has no test date. Row 2 arrives before sending and is
		// tested before arrival. Bill 2 is in order.
		List<String> errors = run("kd.scm.adm.opplugin.validator.AdmSampleNotifyValidator", "srm_samplenotify", "submit", "{srm_samplenotify:["
				+ "{id:1,entryentity:[{senddate:'2026-01-01',arrivaldate:'2026-01-05'},{senddate:'2026-01-10',arrivaldate:'2026-01-05',testdate:'2026-01-01'}]},"
				+ "{id:2,entryentity:[{senddate:'2026-01-01',arrivaldate:'2026-01-05',testdate:'2026-01-06'}]}]}");
		// Both rules fire for row 2, cited by position, with the field name arrivaldate left raw.
		assertEquals(Arrays.asList("1: 样品分录第2行，arrivaldate不能早于送样日期。", "1: 样品分录第2行，检测日期不能早于arrivaldate。"), errors);
	}

	@Test
	void registrationRulesGiveOneErrorEach() throws Exception {
		// Bill 1 breaks each rule once. Bill 2 sits on the edges and passes: one default contact,
		// a contact with only an email, equal aptitude dates, and ratios of exactly 100.
		List<String> errors = run(SAVE, REG, "save", "{srm_supplierreg:[{id:1,regtype:'1',"
				+ "entry_link:[{seq:1,isdefault_link:true},{seq:2,name1:'b',email1:'b@x',isdefault_link:true}],"
				+ "entry_bank:[{seq:1,isdefault:true},{seq:2,account:'a',isdefault:true}],"
				+ "entry_aptitude:[{issuedate:'2026-02-01',dateto:'2026-01-01'}],listeddate:'2020-01-01',regdate:'2021-01-01',"
				+ "regstockentry:[{stockratio:60.5},{stockratio:40}]},"
				+ "{id:2,regtype:'1',idcard:'X',entry_link:[{seq:1,name1:'a',mobile1:'1',isdefault_link:true},{seq:2,name1:'c',email1:'c@x'}],"
				+ "entry_bank:[{seq:1,account:'a',isdefault:true},{seq:2,account:'b'}],entry_aptitude:[{issuedate:'2026-01-01',dateto:'2026-01-01'}],"
				+ "listeddate:'2021-01-01',regdate:'2020-01-01',regstockentry:[{stockratio:60},{stockratio:40}]}]}");
		// Each broken rule arrives as its own error, in the order the rules are checked.
		assertEquals(Arrays.asList("1: 统一社会信用代码、身份证号码和邓白氏编码至少填写一项。", "1: 联系人分录必须有且只有一个默认联系人。",
				"1: 联系人分录第1行，联系人姓名不能为空。", "1: 联系人分录第1行，手机号码和邮箱至少填写一项。", "1: 银行信息分录只能有一个默认账户。",
				"1: 银行信息分录第1行，银行账号不能为空。", "1: 资质信息分录第1行，有效期至不能早于发证日期。", "1: 上市日期不能早于成立日期。",
				"1: 注册股东持股比例合计不能超过100%。"), errors);
	}

	@Test
	void linkUsersOfOtherTypesAreRefusedOnlyWhenAsked() throws Exception {
		// Bill 1's phone 139 belongs to a type-2 user; bill 2's email belongs to a type-1 user.
		String data = "{srm_supplierreg:[{id:1,regtype:'1',idcard:'X',entry_link:[{seq:2,name1:'a',mobile1:'139',isdefault_link:true}]},"
				+ "{id:2,regtype:'1',idcard:'X',entry_link:[{seq:1,name1:'a',email1:'i@x',isdefault_link:true}]}],"
				+ "bos_user:[{id:1,phone:'139',usertypes:{id:2}},{id:2,email:'i@x',usertypes:{id:1}}]}";
		// Save refuses only bill 1, citing its seq 2; the same data through the questions submit
		// plugin gives no error.
		assertEquals(Arrays.asList("1: 联系人分录第2行，手机号码或邮箱已被其他用户使用。"), run(SAVE, REG, "save", data));
		assertEquals(0, run("kd.scm.adm.opplugin.submit.AdmQuestionsSubmitOp", REG, "submit", data).size());
	}

	@Test
	void registeredExtensionRefusesItsSupplier() throws Exception {
		// Only 999 gets the extension's refusal; 1000 fails just the identifier rule, and 998
		// passes.
		List<String> errors = run(SAVE, REG, "save", "{srm_supplierreg:[{id:998,regtype:'1',idcard:'X'},{id:999,regtype:'1',idcard:'X'},{id:1000,regtype:'1'}]}");
		assertEquals(Arrays.asList("999: refused 999", "1000: 统一社会信用代码、身份证号码和邓白氏编码至少填写一项。"), errors);
	}

	@Test
	void dealErrorInfoValidatorAddsEachLineAsAnError() {
		DealErrorInfoValidator validator = new DealErrorInfoValidator() {
			@Override
			public void validate() {
			}
		};
		ExtendedDataEntity bill = new ExtendedDataEntity(new DynamicObject());
		// The blank middle line is dropped, leaving two errors.
		validator.addErrorMessage(bill, "a\n \nb");
		assertEquals(Arrays.asList("a", "b"), validator.getErrors().get(bill));
	}
}

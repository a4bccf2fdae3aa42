/*
 * Checks supplier registration data and sample entry rows, collecting every failed rule as a
 * localized message instead of stopping at the first. Each check produces a map, filled by result,
 * whose succed is true only when there are no messages and whose message joins them with newlines.
 * validateLinkUserInfo adds to a map from an earlier check and keeps that check's message first.
 * Date rules go through before, which lets missing dates pass.
 */
package kd.scm.common.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 供应商注册资料与样品分录的公共校验。结果中 succed 为 Boolean，message 为以换行分隔的提示信息。
 */
public class SrmCommonValidator {
	private static final String SYSTEM = "scm-common";

	/**
	 * 注册资料校验：证件号码、联系人、银行账户、资质日期、上市日期和股东持股比例
	 */
	public static Map<String, Object> supRegValidator(ExtendedDataEntity extendedDataEntity) {
		DynamicObject bill = extendedDataEntity.getDataEntity();
		List<String> messages = new ArrayList<>();
		// Fails only when all three are blank; any one filled in is enough.
		if (StringUtils.isBlank(bill.getString("societycreditcode")) && StringUtils.isBlank(bill.getString("idcard")) && StringUtils.isBlank(bill.getString("dunsnumber"))) {
			messages.add(ResManager.loadKDString("统一社会信用代码、身份证号码和邓白氏编码至少填写一项。", "SrmCommonValidator_0", SYSTEM));
		}
		// 联系人
		DynamicObjectCollection links = bill.getDynamicObjectCollection("entry_link");
		// An empty contact entry passes; otherwise exactly one default is needed, so none and two
		// both give this one message.
		if (!links.isEmpty() && links.stream().filter(row -> row.getBoolean("isdefault_link")).count() != 1) {
			messages.add(ResManager.loadKDString("联系人分录必须有且只有一个默认联系人。", "SrmCommonValidator_1", SYSTEM));
		}
		for (DynamicObject row : links) {
			if (StringUtils.isBlank(row.getString("name1"))) {
				// Contact and bank rows cite the row's seq field, where a missing seq reads as 0,
				// while aptitude and sample rows cite a count from 1.
				messages.add(ResManager.loadKDString("联系人分录第{0}行，联系人姓名不能为空。", "SrmCommonValidator_2", SYSTEM, row.getInt("seq")));
			}
			if (StringUtils.isBlank(row.getString("mobile1")) && StringUtils.isBlank(row.getString("email1"))) {
				messages.add(ResManager.loadKDString("联系人分录第{0}行，手机号码和邮箱至少填写一项。", "SrmCommonValidator_3", SYSTEM, row.getInt("seq")));
			}
		}
		// 银行账户
		DynamicObjectCollection banks = bill.getDynamicObjectCollection("entry_bank");
		// Banks, unlike contacts, may have no default; only two or more defaults fail.
		if (banks.stream().filter(row -> row.getBoolean("isdefault")).count() > 1) {
			messages.add(ResManager.loadKDString("银行信息分录只能有一个默认账户。", "SrmCommonValidator_4", SYSTEM));
		}
		for (DynamicObject row : banks) {
			if (StringUtils.isBlank(row.getString("account"))) {
				messages.add(ResManager.loadKDString("银行信息分录第{0}行，银行账号不能为空。", "SrmCommonValidator_5", SYSTEM, row.getInt("seq")));
			}
		}
		// 供应商资质
		int index = 1;
		for (DynamicObject row : bill.getDynamicObjectCollection("entry_aptitude")) {
			// Equal dates pass, because before needs dateto to be strictly earlier.
			if (before(row.getDate("dateto"), row.getDate("issuedate"))) {
				messages.add(ResManager.loadKDString("资质信息分录第{0}行，有效期至不能早于发证日期。", "SrmCommonValidator_6", SYSTEM, index));
			}
			index++;
		}
		if (before(bill.getDate("listeddate"), bill.getDate("regdate"))) {
			messages.add(ResManager.loadKDString("上市日期不能早于成立日期。", "SrmCommonValidator_7", SYSTEM));
		}
		// 注册股东
		BigDecimal stockRatio = BigDecimal.ZERO;
		for (DynamicObject row : bill.getDynamicObjectCollection("regstockentry")) {
			// A missing ratio reads as zero; 60.5 plus 40 gives 100.5, which fails, while exactly
			// 100 passes.
			stockRatio = stockRatio.add(row.getBigDecimal("stockratio"));
		}
		if (stockRatio.compareTo(new BigDecimal(100)) > 0) {
			messages.add(ResManager.loadKDString("注册股东持股比例合计不能超过100%。", "SrmCommonValidator_8", SYSTEM));
		}
		return result(new HashMap<>(4), messages);
	}

	/**
	 * 联系人手机号码或邮箱已是其他非内部人员用户的，加入校验结果
	 */
	public static void validateLinkUserInfo(ExtendedDataEntity extendedDataEntity, Map<String, Object> result) {
		List<String> messages = new ArrayList<>();
		for (DynamicObject row : extendedDataEntity.getDataEntity().getDynamicObjectCollection("entry_link")) {
			Set<String> phoneAndEmail = new HashSet<>(4);
			for (String value : new String[] {row.getString("mobile1"), row.getString("email1")}) {
				if (StringUtils.isNotBlank(value)) {
					phoneAndEmail.add(value);
				}
			}
			if (phoneAndEmail.isEmpty()) {
				continue;
			}
			// Both the phone and the email column are matched against both values, so a row's
			// email that equals a user's phone also counts.
			DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "id,usertypes.id",
					new QFilter[] {new QFilter("phone", "in", phoneAndEmail).or("email", "in", phoneAndEmail)});
			// Users of type 1 are let through; any other type adds one message for the row,
			// however many users match.
			if (users.stream().anyMatch(user -> user.getLong("usertypes.id") != 1L)) {
				messages.add(ResManager.loadKDString("联系人分录第{0}行，手机号码或邮箱已被其他用户使用。", "SrmCommonValidator_9", SYSTEM, row.getInt("seq")));
			}
		}
		// With no new message the map is left as given; otherwise the earlier message goes first
		// and succed turns false.
		if (!messages.isEmpty()) {
			if (StringUtils.isNotBlank((String) result.get("message"))) {
				messages.add(0, (String) result.get("message"));
			}
			result(result, messages);
		}
	}

	/**
	 * 样品分录日期校验：给定日期不能早于送样日期，检测日期不能早于给定日期
	 */
	public static Map<String, Object> sampleDateValidator(DynamicObjectCollection rows, String field) {
		List<String> messages = new ArrayList<>();
		int index = 1;
		for (DynamicObject row : rows) {
			// field names the date column being compared and appears raw in the messages, for
			// example arrivaldate.
			Date date = row.getDate(field);
			if (before(date, row.getDate("senddate"))) {
				messages.add(ResManager.loadKDString("样品分录第{0}行，{1}不能早于送样日期。", "SrmCommonValidator_10", SYSTEM, index, field));
			}
			// Two rules apply per row: field not before senddate, and testdate not before field;
			// an empty field passes both.
			if (before(row.getDate("testdate"), date)) {
				messages.add(ResManager.loadKDString("样品分录第{0}行，检测日期不能早于{1}。", "SrmCommonValidator_11", SYSTEM, index, field));
			}
			index++;
		}
		return result(new HashMap<>(4), messages);
	}

	private static boolean before(Date date, Date other) {
		return date != null && other != null && date.before(other);
	}

	private static Map<String, Object> result(Map<String, Object> result, List<String> messages) {
		// With no messages, message is the empty string, since joining an empty list gives "".
		result.put("succed", messages.isEmpty());
		result.put("message", String.join("\n", messages));
		return result;
	}
}

package zx;

import java.text.ParseException;
import java.util.Date;

import org.quartz.CronExpression;

// cron 表达式
public class bL {

    private final CronExpression expression;

    public bL(String cron) throws ParseException {
        this.expression = new CronExpression(cron);
    }

    // 指定时间之后的下次触发时间
    public Date b(Date date) {
        return expression.getNextValidTimeAfter(date);
    }

    // 指定时间之后的下次触发时间
    public Date a(Date date) {
        return expression.getTimeAfter(date);
    }
}

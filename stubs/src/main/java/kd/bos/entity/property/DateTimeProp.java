// Stand-in for the platform class: a date-and-time field property.
package kd.bos.entity.property;

public class DateTimeProp extends DateProp {
}

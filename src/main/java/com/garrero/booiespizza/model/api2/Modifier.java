package com.garrero.booiespizza.model.api2;

/**
 * A choice within a modifier category, such as a topping, with its price.
 */
public class Modifier
{
	private String id;

	private String name;

	private String description;

	/**
	 * A boxed Double, so it may be null rather than 0; callers that unbox it must check for null
	 * first.
	 */
	private Double price;

	private boolean is_taxable;

	private boolean is_default;

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public Double getPrice()
	{
		return price;
	}

	public boolean isIs_taxable()
	{
		return is_taxable;
	}

	public boolean isIs_default()
	{
		return is_default;
	}
}

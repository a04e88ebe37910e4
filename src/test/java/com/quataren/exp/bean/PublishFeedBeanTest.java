package com.quataren.exp.bean;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublishFeedBeanTest {

    @Test
    public void picturesAddedPastNineUploadOnlyThePictures() {
        PublishFeedBean group = new PublishFeedBean(0);
        group.addList(Arrays.asList("1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg", "6.jpg", "7.jpg"));
        group.addList(Arrays.asList("8.jpg", "9.jpg"));
        group.addList("10.jpg");
        assertEquals(Arrays.asList("1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg", "6.jpg", "7.jpg", "8.jpg", "9.jpg",
                "10.jpg"), group.getUploadImg());
    }
}

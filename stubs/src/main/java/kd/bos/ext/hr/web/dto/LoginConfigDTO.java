// Stand-in for the platform class: a mobile login configuration as the login service answers it.
package kd.bos.ext.hr.web.dto;

public class LoginConfigDTO {
    private String bannerPic;

    public String getBannerPic() {
        return bannerPic;
    }

    public void setBannerPic(String bannerPic) {
        this.bannerPic = bannerPic;
    }
}
